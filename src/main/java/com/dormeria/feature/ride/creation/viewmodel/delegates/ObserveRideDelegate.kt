/*
 * Helpers for observing a ride: running effects only in a ready state, and turning a cancelled
 * offer into a cancellation signal.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.domain.OfferStatus
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.utils.toCancellationNote
import com.dormeria.feature.ride.creation.viewmodel.Action

import de.halfbit.knot.Effect

/** Follows the ride of the offers and booking steps on the server. */
internal interface ObserveRideDelegate

/**
 * Non-Ready states pass through with no action, so block never sees them.
 */
private fun State.whenReady(
    block: (State.Ready) -> Effect<State, Action>,
): Effect<State, Action> = when (this) {
    is State.Ready -> block(this)
    else -> Effect.WithAction(this, null)
}

/**
 * Null unless the offer status is Cancelled and a cancellation note can be built from it.
 */
internal val DefaultObserveRideDelegate.Change.UpdateRide.cancellationSignal: CancellationSignal?
    get() = (rideData.offerStatus as? OfferStatus.Cancelled)
        ?.toCancellationNote(
            publicTransportUri = rideData.publicTransportUri,
            cancellationReasonTranslated = rideData.cancellationReasonTranslated,
        )
        ?.let(CancellationSignal::ShowCancellation)
