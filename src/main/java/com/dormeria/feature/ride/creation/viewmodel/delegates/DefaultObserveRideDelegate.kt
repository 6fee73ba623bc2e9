/*
 * Connects ride observation to the ride-creation knot. registerPrime adds a reducer for UpdateRide
 * changes and an event source that emits those changes from the ride observer. The reducer and the
 * event source both call back into this delegate for its ride observer, its navigation queue, the
 * ride id lookup and the cancel rule.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.OfferStatus
import com.dormeria.feature.ride.creation.domain.RideData
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.plugins.ride.RideObserver

import de.halfbit.knot.CompositeKnot

import javax.inject.Inject

@RideCreationScope
internal class DefaultObserveRideDelegate @Inject constructor(
    internal val rideObserver: RideObserver,
    internal val navigationEvents: EventQueue<Destination>
) : ObserveRideDelegate,
    PrimeRegistrar<State> {

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                reduce<Change.UpdateRide>(UpdateRideReducer(this@DefaultObserveRideDelegate, this))
            }
            events {
                source(RideUpdateEvents(knot, this@DefaultObserveRideDelegate))
            }
        }
    }

    internal sealed class Change {
        data class UpdateRide(
            val rideData: RideData,
        ) : Change()
    }

    /**
     * True when the update is cancelled and has either no solutions or a DRT hop, or when the old
     * data had a DRT hop and the new data has none. A null old value can only pass the first test.
     */
    internal fun shouldGoBackAndCancelRide(
        oldRideData: RideData?,
        rideData: RideData,
    ) = isCancelledAndSolutionContainsDrt(rideData) || newRideDataDoesNotContainDrtAnymore(oldRideData, rideData)

    private fun isCancelledAndSolutionContainsDrt(rideData: RideData) =
        rideData.offerStatus is OfferStatus.Cancelled &&
                (rideData.offeredSolutions.isEmpty() || rideData.offeredSolutions.hasHopWithDrt())

    private fun newRideDataDoesNotContainDrtAnymore(old: RideData?, data: RideData) =
        old?.offeredSolutions?.hasHopWithDrt() == true &&
                data.offeredSolutions.hasHopWithDrt().not()

    /**
     * Only Booking and Offers steps yield a ride id here; every other step gives null.
     */
    internal fun getRideId(step: Step): String? = when (step) {
        is Step.Booking -> step.rideId
        is Step.Offers -> step.rideId
        else -> null
    }
}
