/*
 * Handles an accepted booking request. When the ready state is on a booking step whose operation
 * is Booking, it moves that operation to ConfirmingBooking. Every other state passes through
 * unchanged, with no action. Unlike the failure path, it needs only the builder and queues no
 * message.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.feature.ride.creation.domain.BookingOperation
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.updateBookingOperation
import com.dormeria.feature.ride.creation.viewmodel.Action
import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class CreateBookingSuccessReducer(
    private val builder: PrimeBuilder.ChangesBuilder<State, DefaultBookingDelegate.Change, Action>
) : (State, DefaultBookingDelegate.Change.CreateBooking.Success) -> Effect<State, Action> {
    override fun invoke(
        currentState: State,
        change: DefaultBookingDelegate.Change.CreateBooking.Success
    ): Effect<State, Action> {
        if (currentState !is State.Ready) return Effect.WithAction(currentState, null)

        val bookingOperation =
            (currentState.step as? Step.Booking)?.info?.bookingOperation

        return when (bookingOperation) {
            is BookingOperation.Booking -> {
                // The safe cast above already means the step is Booking on this branch, so this
                // check throws IllegalStateException only if that stops being true.
                check(currentState.step is Step.Booking)
                with(builder) {
                    // ConfirmingBooking makes isConfirming true in DefaultBookingDelegate, so the
                    // progress bar stays visible with the wait-for-confirmation text.
                    currentState.updateBookingOperation(
                        bookingOperation = BookingOperation.ConfirmingBooking
                    ).only
                }
            }
            else -> Effect.WithAction(currentState, null)
        }
    }
}
