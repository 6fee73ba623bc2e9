package com.dormeria.ui.screens.payment

import androidx.lifecycle.ViewModel
import com.dormeria.dagger.viewmodel.ViewModelKey
import com.dormeria.ui.screens.payment.credits.actions.DefaultLoadCreditPackagesAction
import com.dormeria.ui.screens.payment.credits.actions.LoadCreditPackagesAction
import com.dormeria.ui.screens.payment.main.PaymentsViewModel
import com.dormeria.ui.screens.payment.sepas.SepaListViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/** The payments overview's and the SEPA list's view models, and what they load with. */
@Module
abstract class PaymentsModule {

    @Binds @IntoMap @ViewModelKey(PaymentsViewModel::class)
    abstract fun payments(viewModel: PaymentsViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(SepaListViewModel::class)
    abstract fun sepaList(viewModel: SepaListViewModel): ViewModel

    @Binds
    abstract fun loadCreditPackages(action: DefaultLoadCreditPackagesAction): LoadCreditPackagesAction
}
