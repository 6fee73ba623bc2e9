/*
 * Loads the tip amounts and payment methods once at start, formats them into TippingOptions, and
 * maps a tap's positions back to an amount and a method. The chosen amount is kept in a field that
 * purchase reads when it sends the tip request for this ride. The chosen method is handed on
 * through onPurchaseConfirmed.
 */
package com.dormeria.ui.screens.ride.status.tipping

import com.dormeria.R
import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiTipRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.actions.FormatPaymentMethodAction
import com.dormeria.domain.payment.actions.util.toPaymentMethod
import com.dormeria.domain.payment.models.Money
import com.dormeria.feature.personal.discounts.PaymentMethodDialogData
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.payment.PurchaseViewModel
import com.dormeria.ui.screens.ride.status.tipping.actions.LoadInitialTippingDataAction
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

/** The tips offered and the ways to pay one, each with its text. */
data class TippingOptions(val amounts: List<Pair<Money, TextRef>>, val paymentMethods: List<PaymentMethodDialogData>)

/** Tipping the driver of a finished ride with one of the product's amounts. */
class TippingViewModel @Inject constructor(
    private val rideId: String,
    loadInitialTippingDataAction: LoadInitialTippingDataAction,
    private val iokiService: IokiService,
    formatMoneyAction: FormatMoneyAction,
    formatPaymentMethodAction: FormatPaymentMethodAction,
) : PurchaseViewModel(iokiService, formatMoneyAction, withServiceCredits = true) {

    /**
     * A BehaviorSubject, so a view that subscribes later, for example after recreation, still
     * receives the last options. Its value also backs onTip.
     */
    private val options = BehaviorSubject.create<TippingOptions>()
    /**
     * onTip overwrites this before it passes a payment method on; purchase sends whatever is
     * stored here.
     */
    private var amount = Money(0, "EUR")

    init {
        // An Error result becomes a failed Single carrying the result's text, so the success
        // callback of load only ever sees Success.
        val loaded = loadInitialTippingDataAction().flatMap { result ->
            if (result is LoadInitialTippingDataAction.Result.Success) Single.just(result) else Single.error(IllegalStateException("$result"))
        }
        // A method the app cannot map is labelled with the generic error text but keeps its API
        // method for payment.
        load(loaded) { result ->
            val methods = result.paymentSetup.paymentMethods.map { method ->
                PaymentMethodDialogData(method.toPaymentMethod()?.let(formatPaymentMethodAction::invoke) ?: TextRef.stringRes(R.string.common_error_generic), method)
            }
            // Each amount keeps its Money next to its formatted text, so a checked position yields
            // the exact value to send.
            options.onNext(TippingOptions(result.tipping.amounts.map { it to formatMoneyAction(it) }, methods))
        }
    }

    val tippingOptions: Observable<TippingOptions> = options

    /** Tips the amount and pays with the method at these places of [tippingOptions]. */
    fun onTip(amountIndex: Int, paymentMethodIndex: Int) {
        // A tap before the options arrive, or an index outside either list, is ignored.
        val current = options.value ?: return
        amount = current.amounts.getOrNull(amountIndex)?.first ?: return
        current.paymentMethods.getOrNull(paymentMethodIndex)?.let(::onPurchaseConfirmed)
    }

    override fun purchase(paymentMethod: ApiPaymentMethod): Single<*> =
        iokiService.tipRide(rideId, ApiTipRequest(ApiMoney(amount.amount, amount.currency), paymentMethod)).mapResultOrError()
}
