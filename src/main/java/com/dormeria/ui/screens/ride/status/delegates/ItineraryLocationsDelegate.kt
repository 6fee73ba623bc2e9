/*
 * Turns a stream of ride status states into itinerary rows for the origin, pickup, dropoff and
 * destination. Every row stream goes through mapDistinctWhenReady, which emits Absent until the
 * state is State.Ready, hands the block a Mappable narrowed to that state, and drops repeated
 * results. Each row takes its address text from addressFormatter and its time text from
 * formatTime, which picks a single time or a range in the ride's timezone. The origin and dropoff
 * rows are left out when the RideData flags useOriginInsteadOfPickup or
 * useDestinationInsteadOfDropoff are set.
 */
package com.dormeria.ui.screens.ride.status.delegates

import com.dormeria.R
import com.dormeria.api.models.ApiLocation
import com.dormeria.domain.ride.models.DisplayTimes
import com.dormeria.domain.ride.models.displayTimesObject
import com.dormeria.domain.ride.models.toIcons
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.screens.ride.status.Mappable
import com.dormeria.ui.screens.ride.status.model.State
import com.dormeria.ui.widgets.itinerary.ItineraryItem
import com.dormeria.utils.extensions.mapNotNull
import io.reactivex.Observable
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

val Observable<Mappable<State>>.origin
    get() = mapDistinctWhenReady { state ->
        val rideData = state.value.rideData
        // When the pickup has no marker of its own, the origin row is dropped; otherwise the
        // origin row shows the walking time to the pickup, which is 0 minutes when its
        // walkingDuration is null.
        if (rideData.useOriginInsteadOfPickup) {
            Absent
        } else {
            ItineraryItem(
                state.formatLocation(rideData.origin),
                state.formatWalkingDuration(rideData.pickup?.walkingDuration)
            ).toOptional()
        }
    }

/**
 * A null pickup becomes Absent, which it.value turns back into null before mapNotNull, so this
 * stream carries plain ItineraryItem values rather than Optional.
 */
val Observable<Mappable<State>>.pickup
    get() = mapDistinctWhenReady { state ->
        state
            .value
            .rideData
            .pickup
            ?.let { pickupLocation ->
                ItineraryItem(
                    state.formatLocation(pickupLocation),
                    state.formatTime(pickupLocation.displayTimesObject)
                )
            }
            .toOptional()
    }.mapNotNull { it.value }

internal fun Mappable<State.Ready>.formatLocation(location: ApiLocation): CharSequence =
    addressFormatter.format(location)

val Observable<Mappable<State>>.dropoff
    get() = mapDistinctWhenReady {
        // createDropoffItineraryItem may assume a non-null dropoff here, because
        // useDestinationInsteadOfDropoff is true whenever dropoff is null.
        if (it.value.rideData.useDestinationInsteadOfDropoff) {
            Absent
        } else {
            it.createDropoffItineraryItem().toOptional()
        }
    }.mapNotNull {
        it.value
    }

/**
 * Cut-off used by isPublicTransportScheduleVisible.
 */
private val twoHours = Duration.of(2, ChronoUnit.HOURS)

/**
 * Any case other than Single or Range, such as MissingOrFaulty, formats to an empty string instead
 * of failing.
 */
internal fun Mappable<State.Ready>.formatTime(displayTimes: DisplayTimes): CharSequence =
    when (displayTimes) {
        is DisplayTimes.Single -> timeFormatter.format(displayTimes.time, value.rideData.timezone, TimeFormatter.Style.TIME)
        is DisplayTimes.Range -> timeRangeFormatter.format(displayTimes.range, value.rideData.timezone)
        else -> ""
    }

/**
 * The destination row shows the dropoff's times unless they are MissingOrFaulty, in which case it
 * falls back to the destination's own times.
 */
internal fun Mappable<State.Ready>.createDestinationItineraryItem(): ItineraryItem {
    val rideData = value.rideData
    return ItineraryItem(
        formatLocation(rideData.destination),
        if (rideData.dropoff.displayTimesObject is DisplayTimes.MissingOrFaulty) {
            formatTime(rideData.destination.displayTimesObject)
        } else {
            formatTime(rideData.dropoff.displayTimesObject)
        }
    )
}

internal fun Mappable<State.Ready>.createDropoffItineraryItem(): ItineraryItem {
    val dropoff = checkNotNull(value.rideData.dropoff)
    val displayTimes = dropoff.displayTimesObject
    val station = dropoff.station
    // Line icons are attached only when the station has a schedule URL and the dropoff time is no
    // more than two hours past; otherwise lineIcons stays null.
    val lineIcons = if (isPublicTransportScheduleVisible(station?.publicTransportScheduleUrl, now, dropoff.time)) {
        station?.publicTransportTypes?.toIcons()
    } else null
    return ItineraryItem(
        formatLocation(dropoff),
        formatTime(displayTimes),
        lineIcons = lineIcons
    )
}

// Visible only with a schedule URL and while the time lies at most two hours in the past.
fun isPublicTransportScheduleVisible(
    scheduleUrl: String?,
    now: Instant,
    time: Instant?
): Boolean {
    if (scheduleUrl == null) {
        return false
    }
    // Example: a time of 15:00 with now at 17:30 gives 2.5 hours and hides the schedule; exactly
    // two hours, a future time (negative duration) or a null time keeps it visible.
    if (time != null && Duration.between(time, now) > twoHours) {
        return false
    }
    return true
}

internal fun Mappable<State.Ready>.formatWalkingDuration(walkingDuration: Long?): CharSequence {
    // Seconds are truncated to whole minutes, so 150 becomes 2 and 59 becomes 0, and null counts
    // as 0; the minutes value both selects the plural form and fills the format argument.
    val minutes = Duration.ofSeconds(walkingDuration ?: 0).toMinutes().toInt()
    return resources.getQuantityString(R.plurals.ride_walking_time, minutes, minutes)
}

/**
 * Copies every Mappable field except value, so a Mappable<State> can be passed on as
 * Mappable<State.Ready> with the same clock, resources and formatters.
 */
private fun <T : Any> Mappable<*>.replaceValue(value: T) = Mappable(
    value = value,
    now = now,
    resources = resources,
    timeFormatter = timeFormatter,
    timeRangeFormatter = timeRangeFormatter,
    addressFormatter = addressFormatter,
    formatMoneyAction = formatMoneyAction,
    formatPaymentMethodAction = formatPaymentMethodAction
)
val Observable<Mappable<State>>.destination
    get() = mapDistinctWhenReady {
        // Unlike the origin and dropoff rows, the destination row is emitted for every ready
        // state.
        it.createDestinationItineraryItem().toOptional()
    }

// Emits Absent until the state is ready, then the block's result; repeated values are dropped.
private inline fun <T : Any> Observable<Mappable<State>>.mapDistinctWhenReady(
    crossinline block: (Mappable<State.Ready>) -> Optional<T>
): Observable<Optional<T>> = map { mappable ->
    when (val state = mappable.value) {
        is State.Initial -> Absent
        is State.Ready -> block(mappable.replaceValue(state))
    }
}.distinctUntilChanged()
