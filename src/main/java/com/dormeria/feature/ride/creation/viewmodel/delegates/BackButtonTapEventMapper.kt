/*
 * Turns each ride state into an optional analytics event for a tap on the back button. It is an
 * RxJava Function meant for mapping a state stream. It gives one event per step type and Absent
 * outside the Ready state.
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
 * Maps a ride state to the back FAB tap event for the current step.
 */
internal class BackButtonTapEventMapper: Function<State, Optional<AnalyticsRegularEvent>> {
    /**
     * Anything other than State.Ready gives Absent and is not tracked.
     */
    override fun apply(state: State) = if (state is State.Ready) {
        // Time and PrebookingTime both give SetRoute.BackFabTap. Every Step needs a branch, since
        // the when produces a value.
        when (state.step) {
            is Step.Destination -> SetRoute.DestinationBackFabTap
            is Step.Origin -> SetRoute.OriginBackFabTap
            is Step.Time, is Step.PrebookingTime -> SetRoute.BackFabTap
            is Step.Options -> RideOptions.BackFabTap
            is Step.Offers -> RideOffers.BackFabTap
            is Step.Booking -> RideBooking.BackFabTap
        }.toOptional()
    } else {
        // Absent lets a stream of Optional values carry non-Ready states instead of a null, which
        // RxJava streams can't emit.
        Absent
    }

}
