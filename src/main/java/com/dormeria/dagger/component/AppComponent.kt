package com.dormeria.dagger.component

import androidx.lifecycle.ViewModelProvider
import com.dormeria.BaseComponent

/**
 * What the app's screens take from the graph.
 */
interface AppComponent {

    val viewModelFactory: ViewModelProvider.Factory

    companion object {
        @JvmStatic
        fun getInstance(): AppComponent = BaseComponent.instance
    }
}
