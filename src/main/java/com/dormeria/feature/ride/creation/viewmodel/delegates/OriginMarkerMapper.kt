/*
 * Maps the shared state to an optional origin marker point. A point exists only in a Booking step
 * whose selected solution yields a hop with a start that passes hasDifferentPoint.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.api.models.hasDifferentPoint
import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.domain.solutionWithId

import io.reactivex.functions.Function

import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.optionalOf

internal class OriginMarkerMapper : Function<State, Optional<Point>> {
    override fun apply(state: State): Optional<Point> = optionalOf(
        when (state) {
            is State.Ready -> (state.step as? Step.Booking)
                ?.let { step ->
                    val hop = step.info?.rideData?.solutionWithId(step.solutionId)
                        ?.hopIfSingleDrtRide()
                    // The hop comes from the solution matching step.solutionId. A missing ride
                    // data, solution or hop leaves both hop and from null.
                    val from = hop?.from
                    if (hop != null && from != null && from.hasDifferentPoint(hop.duration)) {
                        // Only the start's coordinates are copied into the marker point.
                        Point(from.lat, from.lng)
                    } else {
                        // Null here, as in Starting or any non-Booking step, becomes an empty
                        // Optional through optionalOf.
                        null
                    }
                }
            is State.Starting -> null
        }
    )
}
