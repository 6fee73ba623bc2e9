/*
 * Supplies the reducers and side-effect handlers for the payment part of a ride booking, built on
 * a knot state machine. The action factory runs LoadPaymentSetup and turns its result into
 * PaymentSetupLoaded or PaymentSetupFailed on the main thread. The change factory applies those
 * results only while the booking's selection is still Loading, replacing it with Present or None.
 * Dialog items made by toCallableItem send OnPaymentMethodSelected back through the same change
 * consumer, so a pick re-enters the reducers.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import android.net.Uri
import com.dormeria.api.models.ApiFare
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.actions.FormatPaymentMethodAction
import com.dormeria.domain.payment.actions.SavePreferredPaymentMethodAction
import com.dormeria.domain.payment.models.Money
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.actions.LoadPaymentSetupAction
import com.dormeria.feature.ride.creation.domain.PaymentPrice
import com.dormeria.feature.ride.creation.domain.PaymentSelection
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.updateActiveBookingData
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.feature.ride.creation.widgets.CallableTextItem
import com.dormeria.lib.tracking.event.RideBooking
import com.dormeria.textref.TextRef
import de.halfbit.knot.ActionsBuilder
import de.halfbit.knot.CompositeKnot
import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.Subject
import se.gustavkarlsson.koptional.Optional

/**
 * This is the view-facing surface: a set of streams to render, plus one input, a tap on the
 * selector.
 */
internal interface PaymentSelectionDelegate {
    val fare: Observable<TextRef>
    val bookable: Observable<Optional<Boolean>>
    val paymentMethodSelectorVisible: Observable<Boolean>
    val publicTransportUri: Observable<Optional<Uri>>
    val actionShowPaymentSelectionDialog: Observable<List<CallableTextItem>>

    fun onPaymentMethodSelectorClicked()
}

/**
 * Runs block only when the state is Ready, its step is Booking with info, and the selection is of
 * type S. Any other case returns the state unchanged with no action, so late changes are dropped.
 * For example, a PaymentSetupLoaded that arrives after the selection became Present does nothing.
 */
private inline fun <reified S : PaymentSelection> State.whenReadyAnd(
    crossinline block: (State.Ready, S) -> Effect<State, Action>
) =
    (this as? State.Ready)?.let { readyState ->
        (readyState.step as? Step.Booking)?.info?.paymentSelection?.let { paymentSelection ->
            (paymentSelection as? S)?.let { readyState to it }
        }
    }?.let { (state, paymentSelection) -> block(state, paymentSelection) } ?: Effect.WithAction<State, Action>(this, null)

/**
 * Builds one dialog row. The title comes from the formatter, the tracking event is picked by
 * method type, and the callback feeds OnPaymentMethodSelected for this method into change.
 */
internal fun PaymentMethod.toCallableItem(
    formatPaymentMethodAction: FormatPaymentMethodAction,
    change: Consumer<Any>
) = formatPaymentMethodAction(this).let { title ->
    when (this) {
        // The when is used as a value and has no else branch, so every PaymentMethod kind must be
        // matched here for the code to compile.
        PaymentMethod.Cash -> RideBooking.ChangePaymentCashCtaTap
        is PaymentMethod.SepaDebit -> RideBooking.ChangePaymentSEPACtaTap
        is PaymentMethod.Card -> RideBooking.ChangePaymentCCCtaTap
        is PaymentMethod.Paypal -> RideBooking.ChangePaymentPaypalCtaTap
        PaymentMethod.ServiceCredits -> RideBooking.ChangePaymentSCreditsCtaTap
    }.let { payload ->
        CallableTextItem(
            title = title,
            callback = {
                change.accept(PaymentSelectionChange.OnPaymentMethodSelected(this))
            },
            analyticsEvent = payload
        )
    }
}

internal fun PaymentPrice.toText(
    paymentMethod: PaymentMethod?,
    formatMoneyAction: FormatMoneyAction,
    formatPaymentMethodAction: FormatPaymentMethodAction
): TextRef {
    // A Charge is marked as estimated only when its price type is ESTIMATE. With a method, the
    // method's name is added through ride_fare_by_payment_method; without one, only the price
    // label is shown. CustomMessage and NoCharge map to fixed strings and ignore the method.
    return when (this) {
        is PaymentPrice.Charge ->
            formatMoneyAction(
                money = Money(amount = price, currency = currency),
                estimated = priceType == ApiFare.BookingPriceType.ESTIMATE
            ).let { priceLabel ->
                if (paymentMethod != null) {
                    TextRef.stringRes(
                        R.string.ride_fare_by_payment_method,
                        priceLabel,
                        formatPaymentMethodAction(paymentMethod)
                    )
                } else priceLabel
            }

        is PaymentPrice.CustomMessage ->
            TextRef.stringRes(R.string.ride_fare_custom_message)

        PaymentPrice.NoCharge ->
            TextRef.stringRes(R.string.ride_fare_no_payment_method)
    }
}

internal fun State.Ready.updateBookingPaymentSelection(
    paymentSelection: PaymentSelection?
): State.Ready {
    // When the step is not Booking, this is null, and null is what is passed on.
    val activeBookingData = (step as? Step.Booking)
        ?.info
        ?.copy(paymentSelection = paymentSelection)
    return updateActiveBookingData(activeBookingData)
}

/**
 * The user's methods, once loaded, are offered with the preferred one selected (none to offer: no
 * selection); picking one in the dialog selects it.
 */
internal fun paymentSelectionChangeFactory(
    delegate: DefaultPaymentSelectionDelegate,
    knot: CompositeKnot<State>,
): PrimeBuilder.ChangesBuilder<State, PaymentSelectionChange, Action>.() -> Unit = {
    reduce<PaymentSelectionChange.PaymentSetupLoaded> { change ->
        whenReadyAnd<PaymentSelection.Loading> { state, _ ->
            val (methods, preferred) = change.paymentSetup
            // With methods [Card, Cash] and no preferred method, the result is Present with Card.
            // With preferred set to Cash, Cash is chosen. An empty list gives None, even when a
            // preferred method is set.
            val selection = methods.firstOrNull()?.let { PaymentSelection.Present(methods, preferred ?: it) } ?: PaymentSelection.None
            state.updateBookingPaymentSelection(selection).only
        }
    }
    reduce<PaymentSelectionChange.PaymentSetupFailed> {
        // A failure leaves no selection; the change's userMessage is not read by this reducer.
        whenReadyAnd<PaymentSelection.Loading> { state, _ -> state.updateBookingPaymentSelection(PaymentSelection.None).only }
    }
    reduce<PaymentSelectionChange.OnPaymentMethodSelectorClicked>(PaymentSelectorClickedReducer(this, delegate, knot)::invoke)
    reduce<PaymentSelectionChange.OnPaymentMethodSelected>(PaymentMethodSelectedReducer(this)::invoke)
}

@Suppress("UNUSED_PARAMETER")
internal fun paymentSelectionActionFactory(
    loadPaymentSetupAction: LoadPaymentSetupAction,
    savePreferredPaymentMethodAction: SavePreferredPaymentMethodAction,
    formatPaymentMethodAction: FormatPaymentMethodAction,
    formatMoneyAction: FormatMoneyAction,
    signalSubject: Subject<PaymentSelectionAction.Signal>,
): ActionsBuilder<PaymentSelectionChange, Action>.() -> Unit = {
    perform<PaymentSelectionAction.LoadPaymentSetup> {
        // switchMapSingle drops a load that is still running when a new LoadPaymentSetup arrives,
        // so only the latest result becomes a change.
        switchMapSingle {
            loadPaymentSetupAction().map { result ->
                when (result) {
                    is LoadPaymentSetupAction.Result.Success -> PaymentSelectionChange.PaymentSetupLoaded(result.paymentSetup)
                    is LoadPaymentSetupAction.Result.Failure -> PaymentSelectionChange.PaymentSetupFailed(result.userMessage)
                }
            }.observeOn(AndroidSchedulers.mainThread())
        }
    }
    watch<PaymentSelectionAction.StorePaymentMethod> { savePreferredPaymentMethodAction(it.paymentMethod) }
    watch<PaymentSelectionAction.Signal> { signalSubject.onNext(it) }
}
