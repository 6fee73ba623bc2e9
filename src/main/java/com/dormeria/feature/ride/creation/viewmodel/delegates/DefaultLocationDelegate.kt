/*
 * Turns the user's input on the origin and destination steps into confirmed settings on the shared
 * ride state. Confirm takes the place already on the step, and Selected takes an address from
 * search. Both go through the same destination rule: when the state requires a station, an address
 * without one is rejected. A rejection raises a StationRequired action, which shows a snackbar.
 * location and stationRequired expose the step's current place and that rule to the screen.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.confirmed
import com.dormeria.feature.ride.creation.utils.destinationMustBeStation
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import javax.inject.Inject
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

/** The origin and destination steps: the place under the map's pin, or one found by search. */
internal interface LocationDelegate {
    /** The place the current step would take; absent outside those steps. */
    val location: Observable<Optional<Location>>

    /** Only stations can be taken as the destination. */
    val stationRequired: Observable<Boolean>

    fun onConfirmLocationClicked()
    fun onLocationSelected(address: Location.Address)
}

@RideCreationScope
internal class DefaultLocationDelegate @Inject constructor(
    private val knot: CompositeKnot<State>,
    private val snackbars: EventQueue<TextRef>,
) : LocationDelegate, PrimeRegistrar<State> {

    /**
     * Posted only by the two on… methods.
     */
    private sealed class Change {
        object Confirm : Change()
        data class Selected(val address: Location.Address) : Change()
    }

    /**
     * Leaves the state as it is and only triggers the snackbar.
     */
    private object StationRequired : Action

    /**
     * Emits only on change. A Raw point counts too, so the screen can show it before it has an
     * address.
     */
    override val location: Observable<Optional<Location>> = knot.state
        .map { state ->
            when (val step = (state as? State.Ready)?.step) {
                is Step.Origin -> step.origin.value
                is Step.Destination -> step.destination.value
                else -> null
            }.toOptional()
        }
        .distinctUntilChanged()

    /**
     * True only on the destination step, and only when the state demands a station.
     */
    override val stationRequired: Observable<Boolean> = knot.state
        .map { it is State.Ready && it.step is Step.Destination && it.destinationMustBeStation }
        .distinctUntilChanged()

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                // Only a named place can be taken; a bare point waits for its address.
                reduce<Change.Confirm> {
                    val ready = this as? State.Ready ?: return@reduce only
                    // Example: an origin that still holds a Raw point stays unconfirmed. A
                    // destination address without a stationId, where a station is required, keeps
                    // the state and raises StationRequired.
                    when (val step = ready.step) {
                        is Step.Origin -> (step.origin.value as? Location.Address)
                            ?.let { ready.copy(step = step.copy(origin = it.confirmed())).only } ?: only
                        is Step.Destination -> (step.destination.value as? Location.Address)
                            ?.let { ready.withDestination(step, it)?.only ?: this + StationRequired } ?: only
                        else -> only
                    }
                }
                reduce<Change.Selected> { change ->
                    val ready = this as? State.Ready ?: return@reduce only
                    // An origin from search is confirmed with no station check, because only the
                    // destination is checked.
                    when (val step = ready.step) {
                        is Step.Origin -> ready.copy(step = step.copy(origin = change.address.confirmed())).only
                        is Step.Destination -> ready.withDestination(step, change.address)?.only ?: this + StationRequired
                        else -> only
                    }
                }
            }
            actions {
                // Runs once for each rejected attempt, so repeated taps queue repeated snackbars.
                watch<StationRequired> { snackbars.enqueue(TextRef.stringRes(R.string.ride_creation_station_required)) }
            }
        }
    }

    override fun onConfirmLocationClicked() = knot.change.accept(Change.Confirm)

    override fun onLocationSelected(address: Location.Address) = knot.change.accept(Change.Selected(address))

    /** Null where only a station may be the destination and [address] is none. */
    private fun State.Ready.withDestination(step: Step.Destination, address: Location.Address): State.Ready? =
        if (destinationMustBeStation && address.stationId == null) null else copy(step = step.copy(destination = address.confirmed()))
}
