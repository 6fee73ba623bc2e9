/*
 * Turns a location's raw list of display times into one of three cases, and maps public transport
 * kinds to their icon drawables.
 */
package com.dormeria.domain.ride.models

import androidx.annotation.DrawableRes
import com.dormeria.R
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiPublicTransportType
import java.time.Instant

/** When the vehicle is expected at a place: a time, a window, or nothing usable. */
sealed class DisplayTimes {
    data class Single(val time: Instant) : DisplayTimes()
    data class Range(val range: ClosedRange<Instant>) : DisplayTimes()
    data object MissingOrFaulty : DisplayTimes()
}

/**
 * One time is a time; two (the earlier first) are a window; anything else, or no location, is
 * missing or faulty.
 */
val ApiLocation?.displayTimesObject: DisplayTimes
    get() {
        // A null location and an empty list both end up as MissingOrFaulty.
        val times = this?.displayTimes.orEmpty()
        val first = times.getOrNull(0)
        val second = times.getOrNull(1)
        return when {
            times.size == 1 && first != null -> DisplayTimes.Single(first)
            // A window needs exactly two times in order, and equal times give an empty window. For
            // example, [10:00, 10:15] is a Range, while [10:15, 10:00] or any three times is
            // MissingOrFaulty.
            times.size == 2 && first != null && second != null && first <= second -> DisplayTimes.Range(first..second)
            else -> DisplayTimes.MissingOrFaulty
        }
    }

/** The icons of the kinds of public transport, in their order. */
fun List<ApiPublicTransportType>.toIcons(): List<Int> = map { it.toIcon() }

@DrawableRes
fun ApiPublicTransportType.toIcon(): Int = when (this) {
    ApiPublicTransportType.BUS -> R.drawable.ic_public_transport_bus
    ApiPublicTransportType.UNDERGROUND -> R.drawable.ic_public_transport_underground
    ApiPublicTransportType.TRAM -> R.drawable.ic_public_transport_tram
    // All three train kinds share one icon, and UNSUPPORTED falls back to the generic one. The
    // when has no else, so a new kind must be added here.
    ApiPublicTransportType.TRAIN_SUBURBAN_TRAIN,
    ApiPublicTransportType.TRAIN_REGIONAL,
    ApiPublicTransportType.TRAIN_LONG_DISTANCE -> R.drawable.ic_public_transport_train
    ApiPublicTransportType.UNSUPPORTED -> R.drawable.ic_public_transport_generic
}
