/*
 * Looks up an address for the current ride-creation state and writes it into the step. Each state
 * emission is moved to the computation scheduler and handed to the reverse-geocode action, which
 * may return no address. A found address becomes a change. That change alters only a Ready state
 * and leaves any other state as it is.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.dagger.Computation
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.actions.ReverseGeocodeAction
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.knot.PrimeRegistrar
import de.halfbit.knot.CompositeKnot
import io.reactivex.Scheduler
import javax.inject.Inject

@RideCreationScope
internal class DefaultReverseGeocodingDelegate
@Inject constructor(
    private val reverseGeocodeAction: ReverseGeocodeAction,
    @Computation private val waitScheduler: Scheduler
) : PrimeRegistrar<State> {

    private sealed class Change {
        data class LocationResolved(val address: Location.Address) : Change()
    }

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            events {
                source {
                    // An empty Maybe emits no change. switchMapMaybe cancels the lookup still
                    // running for an older state when a newer state arrives.
                    knot.state
                        .observeOn(waitScheduler)
                        .switchMapMaybe { state -> reverseGeocodeAction(state) }
                        .map { address -> Change.LocationResolved(address) }
                }
            }
            changes {
                // The point the address was found for is named, wherever the step still holds it.
                reduce<Change.LocationResolved> { change ->
                    (this as? State.Ready)?.run { copy(step = step.updateWithMatchingAddress(change.address)) }?.only ?: only
                }
            }
        }
    }
}
