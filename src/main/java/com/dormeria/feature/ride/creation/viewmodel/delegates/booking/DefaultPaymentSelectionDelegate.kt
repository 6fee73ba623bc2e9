/*
 * Turns the ride-creation knot's state into view streams for the booking step's payment area.
 * These streams are the fare text, whether the ride can be booked, a public transport link and
 * whether the payment selector shows. Each stream maps every state to a value and drops repeats
 * with distinctUntilChanged, so the view only gets real changes. A selector click is sent into the
 * knot as a change rather than handled here. registerPrime connects the change and action
 * factories to the knot. It also gives the action factory signalSubject, which is where
 * actionShowPaymentSelectionDialog gets its dialog items.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import android.net.Uri
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.actions.FormatPaymentMethodAction
import com.dormeria.domain.payment.actions.SavePreferredPaymentMethodAction
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.actions.LoadPaymentSetupAction
import com.dormeria.feature.ride.creation.domain.PaymentSelection
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.domain.solutionWithId
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.feature.ride.creation.widgets.CallableTextItem
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

@RideCreationScope
internal class DefaultPaymentSelectionDelegate @Inject constructor(
    private val knot: CompositeKnot<State>,
    internal val loadPaymentSetupAction: LoadPaymentSetupAction,
    internal val savePreferredPaymentMethodAction: SavePreferredPaymentMethodAction,
    internal val formatPaymentMethodAction: FormatPaymentMethodAction,
    private val formatMoneyAction: FormatMoneyAction
) : PrimeRegistrar<State>, PaymentSelectionDelegate {

    /**
     * The action factory in registerPrime emits into this subject and
     * actionShowPaymentSelectionDialog reads from it. As a PublishSubject it only delivers signals
     * emitted after a subscriber attaches.
     */
    internal val signalSubject = PublishSubject.create<PaymentSelectionAction.Signal>()

    override val fare: Observable<TextRef> = knot.state
        .map { state ->
            when (state) {
                is State.Starting -> TextRef.EMPTY
                is State.Ready -> {
                    // Each step in this chain falls back to empty text when a link is missing: no
                    // Booking step, no info, no rideData, or no solution that matches solutionId.
                    val booking = state.step as? Step.Booking ?: return@map TextRef.EMPTY
                    val bookingInfo = booking.info ?: return@map TextRef.EMPTY
                    val rideData = bookingInfo.rideData ?: return@map TextRef.EMPTY
                    val chosenSolution = rideData.solutionWithId(booking.solutionId) ?: return@map TextRef.EMPTY
                    // A payment selection that is not Present gives null here, so the price text
                    // is built without a selected method.
                    val paymentSelection = bookingInfo.paymentSelection.let { it as? PaymentSelection.Present }
                    chosenSolution.getPaymentPrice()
                        ?.toText(paymentSelection?.selected, formatMoneyAction, formatPaymentMethodAction)
                        ?: TextRef.EMPTY
                }
            }
        }
        .distinctUntilChanged()

    /**
     * Absent means bookability does not apply, in the Starting state or outside a Booking step.
     * Inside a Booking step, missing info, ride data or solution gives Optional(false) instead of
     * Absent.
     */
    override val bookable: Observable<Optional<Boolean>> = knot.state
        .map { state ->
            when (state) {
                is State.Starting -> Absent
                is State.Ready -> {
                    val booking = state.step as? Step.Booking ?: return@map Absent
                    val chosenSolution = booking.info
                        ?.rideData
                        ?.solutionWithId(booking.solutionId)

                    (chosenSolution?.bookable ?: false).toOptional()
                }
            }
        }
        .distinctUntilChanged()

    override val publicTransportUri: Observable<Optional<Uri>> = knot.state
        .map { state ->
            when (state) {
                is State.Starting -> Absent
                is State.Ready -> {
                    val booking = state.step as? Step.Booking ?: return@map Absent
                    val bookingInfo = booking.info
                    // Outside a Booking step this is Absent; inside it, a null info, rideData or
                    // uri also ends up Absent through toOptional.
                    bookingInfo?.rideData?.publicTransportUri.toOptional()
                }
            }
        }
        .distinctUntilChanged()

    // The selector only makes sense when there is more than one payment method to choose from.
    override val paymentMethodSelectorVisible: Observable<Boolean> = knot.state
        .map { state ->
            val booking = (state as? State.Ready)?.step as? Step.Booking
            booking?.info?.paymentSelection
                ?.let {
                    // A Present selection with 0 or 1 methods gives false, and so does any
                    // selection that is not Present.
                    it is PaymentSelection.Present && it.paymentMethods.size > 1
                } ?: false
        }
        .distinctUntilChanged()

    /**
     * Only ShowPaymentsDialogSignal passes this filter; other signal types on the subject are
     * ignored here.
     */
    override val actionShowPaymentSelectionDialog: Observable<List<CallableTextItem>> = signalSubject
        .ofType<PaymentSelectionAction.Signal.ShowPaymentsDialogSignal>()
        .map { it.items }

    override fun onPaymentMethodSelectorClicked() {
        // The dialog does not open here. PaymentSelectorClickedReducer handles this change, builds
        // the items and raises the signal that reaches actionShowPaymentSelectionDialog.
        knot.change.accept(PaymentSelectionChange.OnPaymentMethodSelectorClicked)
    }

    /**
     * The change factory gets the knot passed as a parameter, not the constructor field.
     */
    override fun registerPrime(knot: CompositeKnot<State>) = knot.registerPrime<PaymentSelectionChange, Action> {
        changes(
            paymentSelectionChangeFactory(
                delegate = this@DefaultPaymentSelectionDelegate,
                knot = knot
            )
        )
        // Passing signalSubject here is what lets action handling reach the dialog stream above.
        actions(
            paymentSelectionActionFactory(
                loadPaymentSetupAction = loadPaymentSetupAction,
                savePreferredPaymentMethodAction = savePreferredPaymentMethodAction,
                formatPaymentMethodAction = formatPaymentMethodAction,
                formatMoneyAction = formatMoneyAction,
                signalSubject = signalSubject
            )
        )
    }
}
