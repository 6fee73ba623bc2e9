/*
 * Gives the map three streams derived from the ride state: the route line, the pickup point and
 * the drop-off point, each of them optional.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.State
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import javax.inject.Inject
import se.gustavkarlsson.koptional.Optional

/** A line on the map from the origin through the [waypoints] to the destination. */
internal data class Route(
    val origin: Point,
    val waypoints: List<Point>,
    val destination: Point,
)

/** What the map draws: the route, and where the ride's vehicle picks up and drops off. */
internal interface MarkerDelegate {
    val route: Observable<Optional<Route>>
    val pickupMarker: Observable<Optional<Point>>
    val dropOffMarker: Observable<Optional<Point>>
}

@RideCreationScope
internal class DefaultMarkerDelegate @Inject constructor(knot: CompositeKnot<State>) : MarkerDelegate {
    /**
     * Each stream maps every state through its own mapper and drops repeats, so the map redraws
     * only when that value changes. All three use the knot's state as their one source.
     */
    override val route: Observable<Optional<Route>> = knot.state.map(RouteMapper()).distinctUntilChanged()
    override val pickupMarker: Observable<Optional<Point>> = knot.state.map(OriginMarkerMapper()).distinctUntilChanged()
    override val dropOffMarker: Observable<Optional<Point>> = knot.state.map(DestinationMarkerMapper()).distinctUntilChanged()
}
