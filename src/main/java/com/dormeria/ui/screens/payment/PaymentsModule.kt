/*
 * Registers the payment screens' view models with Dagger. Each @Binds @IntoMap method adds a view
 * model to a map keyed by its class through @ViewModelKey. The plain @Binds methods let injected
 * constructors ask for an action or formatter interface and receive its Default implementation.
 * All methods are abstract and never called; Dagger reads them to generate the wiring.
 */
package com.dormeria.ui.screens.payment

import androidx.lifecycle.ViewModel
import com.dormeria.dagger.viewmodel.ViewModelKey
import com.dormeria.domain.payment.actions.DefaultFormatMoneyAction
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.feature.failedpayment.action.DefaultGetOutstandingMoneyAmountAction
import com.dormeria.feature.failedpayment.action.DefaultGetRidesWithFailedPaymentsAction
import com.dormeria.feature.failedpayment.action.GetOutstandingMoneyAmountAction
import com.dormeria.feature.failedpayment.action.GetRidesWithFailedPaymentsAction
import com.dormeria.feature.failedpayment.list.OutstandingPaymentsViewModel
import com.dormeria.feature.failedpayment.primer.FailedPaymentPrimingViewModel
import com.dormeria.feature.personal.discounts.PersonalDiscountsViewModel
import com.dormeria.feature.promo.servicecredits.ServiceCreditPromoViewModel
import com.dormeria.ui.screens.payment.credits.CreditsViewModel
import com.dormeria.ui.screens.payment.credits.actions.DefaultLoadCreditPackagesAction
import com.dormeria.ui.screens.payment.credits.actions.LoadCreditPackagesAction
import com.dormeria.ui.screens.payment.main.PaymentsViewModel
import com.dormeria.ui.screens.payment.sepas.SepaListViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * The payment screens' view models (overview, SEPA list, credits, promo codes, passes, failed
 * payments), and what they load and format with.
 */
@Module
abstract class PaymentsModule {

    /**
     * Each map key must be unique; binding a second method to the same ViewModelKey fails the
     * Dagger build.
     */
    @Binds @IntoMap @ViewModelKey(PaymentsViewModel::class)
    abstract fun payments(viewModel: PaymentsViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(SepaListViewModel::class)
    abstract fun sepaList(viewModel: SepaListViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(CreditsViewModel::class)
    abstract fun credits(viewModel: CreditsViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(ServiceCreditPromoViewModel::class)
    abstract fun serviceCreditPromo(viewModel: ServiceCreditPromoViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(PersonalDiscountsViewModel::class)
    abstract fun personalDiscounts(viewModel: PersonalDiscountsViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(FailedPaymentPrimingViewModel::class)
    abstract fun failedPaymentPriming(viewModel: FailedPaymentPrimingViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(OutstandingPaymentsViewModel::class)
    abstract fun outstandingPayments(viewModel: OutstandingPaymentsViewModel): ViewModel

    /**
     * The LoadCreditPackagesAction injected into CreditsViewModel comes from here.
     */
    @Binds
    abstract fun loadCreditPackages(action: DefaultLoadCreditPackagesAction): LoadCreditPackagesAction

    /**
     * Used by PurchaseViewModel and CreditsViewModel to show balances and package prices.
     */
    @Binds
    abstract fun formatMoney(action: DefaultFormatMoneyAction): FormatMoneyAction

    /**
     * The Default formatter sits in this same package.
     */
    @Binds
    abstract fun personalDiscountsFormatter(formatter: DefaultPersonalDiscountsFormatter): PersonalDiscountsFormatter

    @Binds
    abstract fun getRidesWithFailedPayments(action: DefaultGetRidesWithFailedPaymentsAction): GetRidesWithFailedPaymentsAction

    @Binds
    abstract fun getOutstandingMoneyAmount(action: DefaultGetOutstandingMoneyAmountAction): GetOutstandingMoneyAmountAction
}
