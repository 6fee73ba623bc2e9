/*
 * Extension members on Step that work out what should be verified for the current step and what
 * request to send. needsVerification reports whether the step's own setting is confirmed,
 * toInquiryRequest turns the confirmed values into the most specific InquireRideAction.Request,
 * and equalsForVerification compares two steps only on the fields that request depends on.
 * confirmedBookingTime and confirmedDestination read those values from any step kind.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.creation.Setting
import com.dormeria.feature.ride.creation.actions.InquireRideAction
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.getBookingTime
import com.dormeria.feature.ride.creation.utils.getDestination

internal const val VERIFICATION_MIN_DURATION_MILLIS = 500L

internal fun Step.toInquiryRequest(): InquireRideAction.Request? {
    // Each step kind contributes only what it holds: time steps give their confirmed time, while
    // Origin and Destination steps add their confirmed address to the fields they already carry.
    val (bookingTime, origin, destination) = when (this) {
        is Step.Time -> Triple(bookingTime.getConfirmedValue(), null, null)
        is Step.PrebookingTime -> Triple(bookingTime.getConfirmedValue(), null, null)
        is Step.Origin -> {
            val origin = origin.getConfirmedAddress()
            if (origin != null) {
                Triple(bookingTime, origin, null)
            } else {
                // A pending setting, or a confirmed location that is not a Location.Address,
                // yields no request at all, even when a booking time is known.
                Triple(null, null, null)
            }
        }
        is Step.Destination -> {
            val destination = destination.getConfirmedAddress()
            if (destination != null) {
                Triple(bookingTime, origin, destination)
            } else {
                Triple(null, null, null)
            }
        }
        is Step.Options,
        is Step.Offers,
        is Step.Booking,
        -> Triple(null, null, null)
    }

    // The most specific request wins. For example, a Destination step with time T, origin A and
    // confirmed address B gives Request.Destination(T, A, B), and a Time step gives Request.Time.
    return when {
        bookingTime != null && origin != null && destination != null -> {
            InquireRideAction.Request.Destination(bookingTime, origin, destination)
        }
        bookingTime != null && origin != null -> {
            InquireRideAction.Request.Origin(bookingTime, origin)
        }
        bookingTime != null -> {
            InquireRideAction.Request.Time(bookingTime)
        }
        else -> null
    }
}

/**
 * This is true only when the step's own editable setting is Setting.Confirmed. Options, Offers and
 * Booking steps never need verification.
 */
internal val Step.needsVerification: Boolean
    get() = when (this) {
        is Step.Time -> bookingTime is Setting.Confirmed<*>
        is Step.PrebookingTime -> bookingTime is Setting.Confirmed<*>
        is Step.Origin -> origin is Setting.Confirmed<*>
        is Step.Destination -> destination is Setting.Confirmed<*>
        is Step.Options,
        is Step.Offers,
        is Step.Booking,
        -> false
    }

/**
 * Time steps count their time only once it is confirmed. Other steps read a stored field or a
 * helper.
 */
internal val Step.confirmedBookingTime: BookingTime?
    get() = when (this) {
        is Step.Options -> bookingTime
        is Step.Booking -> getBookingTime()
        is Step.Time -> bookingTime.getConfirmedValue()
        is Step.PrebookingTime -> bookingTime.getConfirmedValue()
        is Step.Origin -> bookingTime
        is Step.Destination -> bookingTime
        is Step.Offers -> optionsData.bookingTime
    }

internal val Step.confirmedDestination: Location?
    get() = when (this) {
        is Step.Destination -> destination.getConfirmedValue()
        is Step.Options -> destination
        is Step.Booking -> getDestination()
        is Step.Time -> destination.getConfirmedValue()
        is Step.PrebookingTime -> destination.getConfirmedValue()
        is Step.Origin -> destination.getConfirmedValue()
        is Step.Offers -> optionsData.destination
    }

/**
 * Fields the request ignores are not compared. An Origin step ignores its destination, and a
 * Destination step ignores its origin. All other step kinds fall back to full equality.
 */
internal fun Step.equalsForVerification(other: Step): Boolean {
    return when (this) {
        is Step.Time ->
            equals(
                other,
                Step.Time::bookingTime,
                Step.Time::origin,
                Step.Time::destination,
            )

        is Step.PrebookingTime ->
            equals(
                other,
                Step.PrebookingTime::bookingTime,
                Step.PrebookingTime::origin,
                Step.PrebookingTime::destination,
            )

        is Step.Origin ->
            equals(
                other,
                Step.Origin::bookingTime,
                Step.Origin::origin,
            )

        is Step.Destination ->
            equals(
                other,
                Step.Destination::bookingTime,
                Step.Destination::destination,
            )

        is Step.Options,
        is Step.Offers,
        is Step.Booking,
        -> this == other
    }
}

// Equal if same instance, or other is of type T and all given properties match.
private inline fun <reified T> T.equals(
    other: Any?,
    vararg properties: (T) -> Any?,
): Boolean {
    if (this === other) return true

    // The reified check makes a step of a different subtype unequal before any property is read.
    // Properties are compared with !=, so equals decides.
    return if (other is T) {
        properties.none { property ->
            property(this) != property(other)
        }
    } else {
        false
    }
}

private fun <T : Any> Setting<T>?.getConfirmedValue(): T? {
    return (this as? Setting.Confirmed)?.value
}

/**
 * A confirmed location that is not an address maps to null.
 */
private fun Setting<Location>.getConfirmedAddress(): Location.Address? {
    return (this as? Setting.Confirmed)?.value as? Location.Address
}
