/*
 * Lets code reach the AppStartNotifier through BaseComponent.instance, read anew on each access.
 */
package com.dormeria.lifecycle.dagger

import com.dormeria.BaseComponent
import com.dormeria.lifecycle.AppStartNotifier

interface LifecycleComponent {

    fun appStartNotifier(): AppStartNotifier

    companion object {
        val instance: LifecycleComponent get() = BaseComponent.instance
    }
}
