/*
 * Picks the analytics event for a tap on the position button from the current step of a ready ride
 * state. It implements RxJava's Function, so a stream of states can be mapped through it, and it
 * returns an Optional so that states with nothing to report can be filtered out. Each step has
 * exactly one event, and the three route steps each report to SetRoute.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.lib.tracking.event.AnalyticsRegularEvent
import com.dormeria.lib.tracking.event.RideBooking
import com.dormeria.lib.tracking.event.RideOffers
import com.dormeria.lib.tracking.event.RideOptions
import com.dormeria.lib.tracking.event.SetRoute
import io.reactivex.functions.Function
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

/**
 * Maps a ride state to the position FAB tap event for the current step.
 */
internal class MyLocationButtonTapEventMapper: Function<State, Optional<AnalyticsRegularEvent>> {
    /**
     * A non-Ready state maps to Absent, so it is never tracked.
     */
    override fun apply(state: State) = if (state is State.Ready) {
        // Both time steps report the same event. The when must stay exhaustive over Step because
        // its result is the return value.
        when (state.step) {
            is Step.Destination -> SetRoute.DestinationPositionFabTap
            is Step.Origin -> SetRoute.OriginPositionFabTap
            is Step.Time, is Step.PrebookingTime -> SetRoute.PositionFabTap
            is Step.Options -> RideOptions.PositionFabTap
            is Step.Offers -> RideOffers.PositionFabTap
            is Step.Booking -> RideBooking.PositionFabTap
        }.toOptional()
    } else {
        Absent
    }

}
