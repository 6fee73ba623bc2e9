/*
 * Loads the current product's stations into the shared state and turns a confirmed one into the
 * place of the current step. A source refetches stations when the product id changes and feeds
 * Found, and a marker tap stores the selected id and marker. Confirm builds a Location.Address
 * from the selection, clears the selection and emits Picked. The Picked watcher tracks the event
 * and hands the address to the LocationDelegate. Both observables read pointsOfInterestData from
 * Ready states.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.PointOfInterest
import com.dormeria.feature.ride.creation.domain.PointsOfInterestData
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.fragment.pointofinterest.PointOfInterestClusterItem
import com.dormeria.feature.ride.creation.search.actions.GetStationsAction
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.tracking.event.AnalyticsRegularEvent
import com.dormeria.lib.tracking.track
import com.google.android.gms.maps.model.Marker
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import javax.inject.Inject
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

/** Places to pick on the map while the origin or destination is picked: the product's stations. */
internal interface PointOfInterestDelegate {
    val pointsOfInterest: Observable<List<PointOfInterestClusterItem>>

    /** The one whose details show. */
    val selectedPointOfInterest: Observable<Optional<PointOfInterestClusterItem>>

    fun onPointOfInterestClicked(id: String, marker: Marker)

    /** Takes the selected one as the place of the step. */
    fun onPointOfInterestConfirmed()
}

@RideCreationScope
internal class DefaultPointOfInterestDelegate @Inject constructor(
    private val knot: CompositeKnot<State>,
    private val getStationsAction: GetStationsAction,
    private val locationDelegate: LocationDelegate,
) : PointOfInterestDelegate, PrimeRegistrar<State> {

    /**
     * Found replaces the whole list, while Selected and Confirm work on the selection kept in
     * pointsOfInterestData.
     */
    private sealed class Change {
        data class Found(val pointsOfInterest: List<PointOfInterest>) : Change()
        data class Selected(val id: String, val marker: Marker) : Change()
        object Confirm : Change()
    }

    /** The place picked, and the tap's event. */
    private data class Picked(val address: Location.Address, val event: AnalyticsRegularEvent?) : Action

    /**
     * Only Ready states pass, so the observables below emit nothing while the state is in any
     * other shape.
     */
    private val ready = knot.state.ofType(State.Ready::class.java)

    /**
     * Markers show only while the step has a lounge (loungeOrNull non-null). In other steps an
     * empty list is emitted, while the loaded stations stay in the state.
     */
    override val pointsOfInterest: Observable<List<PointOfInterestClusterItem>> = ready
        .map { state -> state.pointsOfInterestData.pointsOfInterest.takeIf { state.step.loungeOrNull != null }.orEmpty().map { it.toPointOfInterestClusterItem() } }
        .distinctUntilChanged()

    override val selectedPointOfInterest: Observable<Optional<PointOfInterestClusterItem>> = ready
        .map { it.pointsOfInterestData.findSelectedPointOfInterest()?.toPointOfInterestClusterItem().toOptional() }
        .distinctUntilChanged()

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            events {
                // Asked for again for each product the flow gets.
                source {
                    // Products are compared by id alone, so a product that changes only in other
                    // fields triggers no new fetch. switchMapSingle drops the answer for a product
                    // that has already been replaced.
                    ready.map { it.product }.distinctUntilChanged { a, b -> a.id == b.id }
                        .switchMapSingle { getStationsAction(it) }
                        .map { stations -> Change.Found(stations.map { it.toPointOfInterest() }) }
                }
            }
            changes {
                // The new data is built from the list alone, so any earlier selection is not
                // carried over.
                reduce<Change.Found> { change -> (this as? State.Ready)?.copy(pointsOfInterestData = PointsOfInterestData(change.pointsOfInterest))?.only ?: only }
                reduce<Change.Selected> { change ->
                    (this as? State.Ready)?.copy(pointsOfInterestData = pointsOfInterestData.copy(selectedPointOfInterestId = change.id, selectedMarker = change.marker))?.only ?: only
                }
                reduce<Change.Confirm> {
                    val ready = this as? State.Ready ?: return@reduce only
                    // The confirm is ignored when no selection is found in the list or when the
                    // step has no lounge.
                    val selected = ready.pointsOfInterestData.findSelectedPointOfInterest()?.takeIf { ready.step.loungeOrNull != null } ?: return@reduce only
                    // stationId is set only for station-type points, and the formatted street
                    // becomes the street name.
                    val address = Location.Address(
                        selected.point, selected.address.locationName, streetName = selected.address.formattedStreet,
                        stationId = selected.id.takeIf { selected.type == PointOfInterest.Type.STATION },
                    )
                    // The selection is cleared in the same reduction that emits Picked, so the
                    // details close and a repeated confirm finds nothing to pick.
                    ready.copy(pointsOfInterestData = ready.pointsOfInterestData.copy(selectedPointOfInterestId = null, selectedMarker = null)) +
                        Picked(address, selected.type.toAnalyticsEvent(ready.step.type))
                }
            }
            actions {
                watch<Picked> { picked ->
                    picked.event?.let { track(it) }
                    // The address reaches the location delegate as a side effect, after this
                    // reduction has completed.
                    locationDelegate.onLocationSelected(picked.address)
                }
            }
        }
    }

    override fun onPointOfInterestClicked(id: String, marker: Marker) = knot.change.accept(Change.Selected(id, marker))

    override fun onPointOfInterestConfirmed() = knot.change.accept(Change.Confirm)

    /**
     * Converts each station address: a missing station id or street becomes the empty string, and
     * every entry is typed STATION.
     */
    private fun Location.Address.toPointOfInterest() =
        PointOfInterest(stationId.orEmpty(), point, PointOfInterest.Address(locationName, streetName.orEmpty()), PointOfInterest.Type.STATION)
}
