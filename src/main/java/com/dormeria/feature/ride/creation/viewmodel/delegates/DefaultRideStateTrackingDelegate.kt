/*
 * Exposes, for the menu, my-location and back buttons, the analytics event a tap should send. Each
 * is computed from every state by its own mapper and deduplicated, so it emits only when the event
 * changes.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.lib.tracking.event.AnalyticsRegularEvent
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import javax.inject.Inject
import se.gustavkarlsson.koptional.Optional

/** The events that a tap on the menu, my-location and back buttons sends in the current step. */
@RideCreationScope
internal class DefaultRideStateTrackingDelegate @Inject constructor(knot: CompositeKnot<State>) {
    /**
     * MenuButtonTapEventMapper gives Absent outside Ready states, so a tap then tracks nothing.
     */
    val menuButtonTapEvent: Observable<Optional<AnalyticsRegularEvent>> =
        knot.state.map(MenuButtonTapEventMapper()).distinctUntilChanged()
    val myLocationButtonTapEvent: Observable<Optional<AnalyticsRegularEvent>> =
        knot.state.map(MyLocationButtonTapEventMapper()).distinctUntilChanged()
    val backButtonTapEvent: Observable<Optional<AnalyticsRegularEvent>> =
        knot.state.map(BackButtonTapEventMapper()).distinctUntilChanged()
}
