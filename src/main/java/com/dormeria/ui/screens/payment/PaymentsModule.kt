package com.dormeria.ui.screens.payment

import androidx.lifecycle.ViewModel
import com.dormeria.dagger.viewmodel.ViewModelKey
import com.dormeria.ui.screens.payment.credits.actions.DefaultLoadCreditPackagesAction
import com.dormeria.ui.screens.payment.credits.actions.LoadCreditPackagesAction
import com.dormeria.ui.screens.payment.main.PaymentsViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/** The payments overview's view model and what it loads with. */
@Module
abstract class PaymentsModule {

    @Binds @IntoMap @ViewModelKey(PaymentsViewModel::class)
    abstract fun payments(viewModel: PaymentsViewModel): ViewModel

    @Binds
    abstract fun loadCreditPackages(action: DefaultLoadCreditPackagesAction): LoadCreditPackagesAction
}
