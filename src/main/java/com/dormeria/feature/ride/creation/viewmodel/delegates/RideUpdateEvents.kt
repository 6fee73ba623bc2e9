/*
 * Turns knot state into a stream of UpdateRide changes. While the ready step is Booking or Offers,
 * it observes the ride whose id that step holds and maps each value to RideData for the state's
 * product.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.getRideData

import de.halfbit.knot.CompositeKnot

import io.reactivex.Observable

internal class RideUpdateEvents(
    private val knot: CompositeKnot<State>,
    private val delegate: DefaultObserveRideDelegate,
) : () -> Observable<DefaultObserveRideDelegate.Change> {
    override fun invoke(): Observable<DefaultObserveRideDelegate.Change> {
        // States count as equal while step type and ride id both match, so other step edits don't
        // restart the observation. switchMap drops the old ride stream when the id changes. A null
        // id fails the stream with IllegalArgumentException.
        return knot.state
            .ofType(State.Ready::class.java)
            .filter { it.step is Step.Booking || it.step is Step.Offers }
            .distinctUntilChanged { oldState, newState ->
                oldState.step.type == newState.step.type &&
                        delegate.getRideId(oldState.step) == delegate.getRideId(newState.step)
            }
            .map { it.product to delegate.getRideId(it.step) }
            .switchMap { (product, rideId) ->
                delegate.rideObserver
                    .observeRide(
                        requireNotNull(rideId) {
                            "Cannot observe ride because ride ID is null - an unexpected value"
                        }
                    )
                    .map { it.getRideData(product).let(DefaultObserveRideDelegate.Change::UpdateRide) }
            }
    }
}
