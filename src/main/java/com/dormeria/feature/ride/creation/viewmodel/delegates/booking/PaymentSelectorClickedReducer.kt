/*
 * Handles a click on the payment method selector. In a Ready state whose Booking step has a
 * Present selection, it turns every payment method into a dialog item and returns the unchanged
 * state with a ShowPaymentsDialogSignal action. Each item is given knot.change, so choosing one
 * can send a change back into the same knot.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.feature.ride.creation.domain.PaymentSelection
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.viewmodel.Action
import de.halfbit.knot.CompositeKnot
import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class PaymentSelectorClickedReducer(
    private val changesBuilder: PrimeBuilder.ChangesBuilder<State, PaymentSelectionChange, Action>,
    private val delegate: DefaultPaymentSelectionDelegate,
    private val knot: CompositeKnot<State>
) {
    operator fun invoke(
        state: State,
        change: PaymentSelectionChange.OnPaymentMethodSelectorClicked
    ): Effect<State, Action> =
        when (state) {
            is State.Ready -> {
                val paymentSelection = (state.step as? Step.Booking)?.info?.paymentSelection
                if (paymentSelection is PaymentSelection.Present) {
                    val paymentMethods = paymentSelection.paymentMethods
                    // There is one item per payment method, in list order. An empty method list
                    // still sends a signal, with no items.
                    val items = paymentMethods.map {
                        // Items format their text with the delegate's formatPaymentMethodAction,
                        // the same one the delegate uses for the fare.
                        it.toCallableItem(delegate.formatPaymentMethodAction, knot.change)
                    }

                    with(changesBuilder) {
                        // The state is not changed; only the signal is added. The delegate's
                        // actionShowPaymentSelectionDialog reads this signal type from
                        // signalSubject.
                        state + PaymentSelectionAction.Signal.ShowPaymentsDialogSignal(
                            items = items
                        )
                    }
                } else {
                    Effect.WithAction(state)
                }
            }
            else -> Effect.WithAction(state)
        }
}
