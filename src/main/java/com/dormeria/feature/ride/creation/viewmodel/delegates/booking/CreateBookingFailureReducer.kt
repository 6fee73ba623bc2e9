/*
 * Handles a failed booking request. When the ready state is on a booking step whose operation is
 * Booking, it queues the failure message on the delegate's snackbar queue and moves the operation
 * back to Offer. Every other state passes through unchanged, with no action.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.feature.ride.creation.domain.BookingOperation
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.updateBookingOperation
import com.dormeria.feature.ride.creation.viewmodel.Action
import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class CreateBookingFailureReducer(
    private val builder: PrimeBuilder.ChangesBuilder<State, DefaultBookingDelegate.Change, Action>,
    private val delegate: DefaultBookingDelegate
) : (State, DefaultBookingDelegate.Change.CreateBooking.Failure) -> Effect<State, Action> {
    override fun invoke(
        currentState: State,
        change: DefaultBookingDelegate.Change.CreateBooking.Failure
    ): Effect<State, Action> {
        // States that are not Ready are returned as they are, with no follow-up action.
        if (currentState !is State.Ready) return Effect.WithAction(currentState, null)

        // This is null when the step is not Booking or has no info, and that case goes to the else
        // branch.
        val bookingOperation =
            (currentState.step as? Step.Booking)?.info?.bookingOperation

        return when (bookingOperation) {
            is BookingOperation.Booking -> {
                // A null message queues nothing, but the operation still goes back to Offer.
                change.userMessage?.let { message ->
                    delegate.snackbarEventQueue.accept(message)
                }
                // The builder scope supplies `only`, which wraps the updated state in an effect
                // that carries no action.
                with(builder) {
                    currentState.updateBookingOperation(
                        bookingOperation = BookingOperation.Offer
                    ).only
                }
            }
            else -> Effect.WithAction(currentState, null)
        }
    }
}
