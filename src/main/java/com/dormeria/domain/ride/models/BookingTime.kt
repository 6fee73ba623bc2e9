/*
 * Describes the requested ride time; every subtype exposes it as time, so callers can read it
 * without matching on the subtype.
 */
package com.dormeria.domain.ride.models

import java.io.Serializable
import java.time.Instant

/** When a ride is wanted. */
sealed class BookingTime : Serializable {
    abstract val time: Instant

    /** [dateTime] is the departure or the arrival, as [preferredLoungeId] says. */
    data class Fixed(
        val dateTime: Instant,
        val preferredLoungeId: Lounge,
    ) : BookingTime() {
        override val time: Instant get() = dateTime
    }
}

/** Which end of the ride a booking time is for. */
enum class Lounge { Departure, Arrival }
