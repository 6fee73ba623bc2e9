package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.feature.ride.creation.domain.BookingOperation
import com.dormeria.feature.ride.creation.domain.PaymentSelection
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.viewmodel.Action

import de.halfbit.knot.Effect

import java.time.Duration

/**
 * A Duration of 30 seconds, not a plain count of seconds.
 */
val bookingCountdownSeconds: Duration = Duration.ofSeconds(30)

/**
 * Calls block only when the state is Ready, the step is Booking and its operation is of type S.
 * Any other state is wrapped unchanged.
 */
private inline fun <reified S : BookingOperation> State.whenReadyAnd(
    block: (State.Ready, S) -> Effect<State, Action>,
): Effect<State, Action> {
    if (this is State.Ready) {
        val operation = (step as? Step.Booking)?.info?.bookingOperation
        if (operation is S) {
            return block(this, operation)
        }
    }
    return Effect.WithAction(this)
}

/**
 * Same guard as whenReadyAnd, but it checks only for the Booking step and ignores the operation
 * type.
 */
fun State.whenReadyAndBookingStep(
    block: (State.Ready, Step.Booking) -> Effect<State, Action>,
): Effect<State, Action> =
    if (this is State.Ready && step is Step.Booking) {
        block(this, step as Step.Booking)
    } else {
        Effect.WithAction(this)
    }

/**
 * Null for any selection other than Present.
 */
private val PaymentSelection.paymentMethod: PaymentMethod?
    get() = (this as? PaymentSelection.Present)?.selected
