/*
 * Dagger module that adds the account and privacy view models to the app's view model map. Each
 * entry is keyed by its own class through ViewModelKey.
 */
package com.dormeria.ui.screens.account

import androidx.lifecycle.ViewModel
import com.dormeria.dagger.viewmodel.ViewModelKey
import com.dormeria.feature.user.privacy.UserPrivacyViewModel
import com.dormeria.ui.screens.account.manage.ManageAccountViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/** The account screen's and the privacy settings' view models. */
@Module
abstract class AccountModule {

    /**
     * A factory reading this map finds the instance by the requested class, so the key and the
     * parameter type must name the same class.
     */
    @Binds @IntoMap @ViewModelKey(ManageAccountViewModel::class)
    abstract fun manageAccount(viewModel: ManageAccountViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(UserPrivacyViewModel::class)
    abstract fun userPrivacy(viewModel: UserPrivacyViewModel): ViewModel
}
