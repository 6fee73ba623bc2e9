/*
 * A booked ride as the list shows it, plus the times for booking it again. The tomorrow variants
 * keep the ride's time of day on the date after today, in the device zone. The one-week variants
 * add a calendar week in the product's zone. An arrival variant returns a time only when the ride
 * has no departure time, so at most one of each pair is set.
 */
package com.dormeria.ui.screens.bookings.list

import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.RidePayment
import com.dormeria.domain.ride.models.TicketData
import com.dormeria.textref.TextRef
import com.dormeria.utils.datetime.TimeProvider
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** One booked ride in the list, with what its "more" sheet offers. */
data class Booking(
    val rideId: String,
    val state: String,
    val isExpanded: Boolean,
    val pickup: ApiLocation?,
    val origin: ApiLocation,
    val destination: ApiLocation,
    val broughtToYou: RidePayment,
    val product: ApiProduct,
    val moreOptions: Set<Option>,
) {
    /** An entry of the "more" sheet; the sheet lists them by [order]. */
    sealed class Option(val order: Int) {
        object BookAgain : Option(0)
        object ReturnRide : Option(1)
        object Tomorrow : Option(2)
        object OneWeek : Option(3)
        data class Tickets(val tickets: TicketData) : Option(4)
        data class Receipt(val title: TextRef, val url: String) : Option(5)
        data class Support(val url: String) : Option(6)
    }
}

// A rebooking keeps the ride's departure time; only a ride known by its arrival keeps that.

/** The ride's departure time of day, tomorrow (device time zone). */
fun Booking.calculateDepartureTimeTomorrow(timeProvider: TimeProvider): Instant? =
    origin.time?.tomorrow(timeProvider.getDeviceTimezone())

fun Booking.calculateArrivalTimeTomorrow(timeProvider: TimeProvider): Instant? =
    if (origin.time == null) destination.time?.tomorrow(timeProvider.getDeviceTimezone()) else null

/** A week after the ride's departure, at the same time of day where the product runs. */
fun Booking.calculateDepartureTimeInOneWeek(): Instant? = origin.time?.plusOneWeek(product.timezone)

fun Booking.calculateArrivalTimeInOneWeek(): Instant? =
    if (origin.time == null) destination.time?.plusOneWeek(product.timezone) else null

/**
 * The time of day comes from the ride, but the date comes from the system clock, not from the
 * ride. Example: a ride that left at 08:15 on any day gives 08:15 on the day after the current
 * date. A local time that falls in a daylight saving gap is moved forward by the gap.
 */
private fun Instant.tomorrow(zone: ZoneId): Instant =
    LocalDate.now(zone).plusDays(1).atTime(atZone(zone).toLocalTime()).atZone(zone).toInstant()

/**
 * The week is added on the zoned date, so the local time stays the same. If a daylight saving
 * change lies in between, the instant shifts by the offset change.
 */
private fun Instant.plusOneWeek(zone: ZoneId): Instant = atZone(zone).plusWeeks(1).toInstant()
