package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.api.models.ApiStation
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.textref.TextRef
import io.reactivex.Observable
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional

/**
 * Streams itinerary hops, the date and passengers summary, and station-detail navigation events.
 */
interface BookingItineraryDelegate {
    val itineraryHops: Observable<List<ItineraryHop>>
    val bookingDateAndPassengers: Observable<TextRef>
    val actionNavigateToStationDetails: Observable<NavigateToStationDetailsData>
}

/** A station of the itinerary to show; [showScheduleButton] when its timetable is of use. */
data class NavigateToStationDetailsData(
    val station: ApiStation,
    val title: TextRef,
    val showScheduleButton: Boolean,
    val rideId: String,
)

private val twoHours = Duration.of(2, ChronoUnit.HOURS)

// Visible when a schedule exists and the departure is unknown or at most two hours before now
internal fun isPublicTransportScheduleVisible(
    schedule: String?,
    now: Instant,
    departure: Instant?,
): Boolean {
    // Future departures give a negative duration and stay visible; exactly two hours past still
    // counts.
    return schedule != null &&
        (
            departure == null ||
                Duration.between(departure, now) <= twoHours
            )
}

/**
 * Starting emits Absent, so repeated Starting or Absent results collapse into one emission.
 */
internal fun <T : Any> Observable<State>.mapDistinctWhenReady(block: (State.Ready) -> Optional<T>): Observable<Optional<T>> {
    return map {
        when (it) {
            is State.Starting -> Absent
            is State.Ready -> block(it)
        }
    }
        .distinctUntilChanged()
}
