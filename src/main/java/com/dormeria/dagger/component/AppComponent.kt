package com.dormeria.dagger.component

import com.dormeria.BaseComponent

/**
 * What the app's screens take from the graph.
 */
interface AppComponent {

    companion object {
        @JvmStatic
        fun getInstance(): AppComponent = BaseComponent.instance
    }
}
