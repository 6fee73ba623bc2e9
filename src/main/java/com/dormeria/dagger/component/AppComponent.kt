/*
 * Gives screens the graph's view model factory and the MainActivity injection, reached through
 * getInstance.
 */
package com.dormeria.dagger.component

import androidx.lifecycle.ViewModelProvider
import com.dormeria.BaseComponent
import com.dormeria.ui.screens.main.MainActivity

/**
 * What the app's screens take from the graph.
 */
interface AppComponent {

    val viewModelFactory: ViewModelProvider.Factory

    fun inject(activity: MainActivity)

    companion object {
        // Java callers get a static getInstance; it returns BaseComponent.instance.
        @JvmStatic
        fun getInstance(): AppComponent = BaseComponent.instance
    }
}
