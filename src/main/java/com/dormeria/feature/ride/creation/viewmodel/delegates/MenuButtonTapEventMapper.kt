/*
 * Picks the menu-button analytics event from the kind of step shown. As an RxJava Function it is
 * used with map on the state stream, mapping each step kind to an event from the SetRoute,
 * RideOptions, RideOffers or RideBooking groups, wrapped as present.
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
 * Maps a ride state to the menu FAB tap event for the step currently shown.
 */
internal class MenuButtonTapEventMapper :
    Function<State, Optional<AnalyticsRegularEvent>> {
    /**
     * Only Ready states yield an event. Any other state gives Absent, so nothing is tracked.
     */
    override fun apply(state: State) = if (state is State.Ready) {
        // Time and PrebookingTime share one event. Because this when is an expression, a new Step
        // needs a branch here.
        when (state.step) {
            is Step.Destination -> SetRoute.DestinationMenuFabTap
            is Step.Origin -> SetRoute.OriginMenuFabTap
            is Step.Time, is Step.PrebookingTime -> SetRoute.MenuFabTap
            is Step.Options -> RideOptions.MenuFabTap
            is Step.Offers -> RideOffers.MenuFabTap
            is Step.Booking -> RideBooking.MenuFabTap
        }.toOptional()
    } else {
        // With distinctUntilChanged downstream, a run of non-Ready states emits Absent only once.
        Absent
    }

}
