package com.dormeria.feature.user.privacy

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dormeria.dagger.component.AppComponent

/** The app graph's view model factory, for the screens of this feature. */
internal val Fragment.injectedViewModelFactory: ViewModelProvider.Factory
    get() = AppComponent.getInstance().viewModelFactory
