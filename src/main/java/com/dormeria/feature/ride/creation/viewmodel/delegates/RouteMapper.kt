/*
 * Maps the shared state to an optional Route for the map. A direct origin-to-destination route is
 * built from the step whenever both points exist. The step type then decides whether that route is
 * shown as is, hidden during a map drag, or given waypoints from the selected booking solution's
 * hops.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.domain.solutionWithId
import com.dormeria.feature.ride.creation.utils.destinationPoint
import com.dormeria.feature.ride.creation.utils.originPoint
import com.dormeria.feature.ride.creation.utils.isMapDragging
import com.dormeria.feature.ride.creation.utils.toLocation

import io.reactivex.functions.Function

import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.optionalOf

internal class RouteMapper : Function<State, Optional<Route>> {
    override fun apply(state: State): Optional<Route> = optionalOf(
        when (state) {
            is State.Starting -> null
            is State.Ready -> state.step.let { step ->
                val origin: Point? = step.originPoint
                val destination = step.destinationPoint
                // Both ends are required. If either is missing, every step yields no route,
                // Booking included.
                val route = if (origin != null && destination != null) {
                    Route(origin = origin, waypoints = emptyList(), destination = destination)
                } else {
                    null
                }

                // In Origin and Destination steps the route is dropped while isMapDragging reports
                // a drag. The other non-Booking steps show the route as built.
                when (step) {
                    is Step.Time,
                    is Step.PrebookingTime -> route
                    is Step.Origin -> if (state.isMapDragging()) null else route
                    is Step.Destination -> if (state.isMapDragging()) null else route
                    is Step.Options,
                    is Step.Offers -> route
                    is Step.Booking -> {
                        // Each hop contributes its from and to points in order, with nulls
                        // dropped. For example, hops A→B and B→C give the waypoints A, B, B, C.
                        val hopPoints = step.info?.rideData
                            ?.solutionWithId(step.solutionId)
                            ?.hops
                            ?.flatMap { hop -> listOfNotNull(hop.from.toLocation().point, hop.to.toLocation().point) }
                        // A missing solution or hop list leaves the waypoints empty rather than
                        // dropping the route.
                        route?.copy(waypoints = hopPoints.orEmpty())
                    }
                }
            }
        }
    )
}
