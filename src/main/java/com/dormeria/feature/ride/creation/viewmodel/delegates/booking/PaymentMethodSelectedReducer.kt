/*
 * Handles a chosen payment method. In a Ready state whose Booking step holds a Present selection,
 * it replaces the selected method and also returns a StorePaymentMethod action so the choice is
 * saved. In any other state it returns the state unchanged.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.feature.ride.creation.domain.PaymentSelection
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.viewmodel.Action
import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class PaymentMethodSelectedReducer(
    private val changesBuilder: PrimeBuilder.ChangesBuilder<State, PaymentSelectionChange, Action>
) {
    operator fun invoke(
        state: State,
        change: PaymentSelectionChange.OnPaymentMethodSelected
    ): Effect<State, Action> =
        when (state) {
            is State.Ready -> {
                val paymentSelection = (state.step as? Step.Booking)?.info?.paymentSelection
                if (paymentSelection is PaymentSelection.Present) {
                    with(changesBuilder) {
                        // Inside the changes builder, + pairs the updated state with the action in
                        // one Effect. The state shows the new choice at once, and saving happens
                        // afterwards as an action.
                        state.updateBookingPaymentSelection(
                            paymentSelection.copy(selected = change.paymentMethod)
                        ) + PaymentSelectionAction.StorePaymentMethod(
                            paymentMethod = change.paymentMethod
                        )
                    }
                } else {
                    // If the step is not Booking or the selection is not Present, there is nothing
                    // to update, so the state stays as it is.
                    Effect.WithAction(state)
                }
            }
            else -> Effect.WithAction(state)
        }
}
