package com.dormeria.feature.ride.creation.domain

import com.dormeria.api.models.ApiArea
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.Passenger
import com.dormeria.domain.ride.models.creation.BookingConstraints
import java.time.Duration
import java.time.ZoneId

/** Who travels, and whether the vehicle waits for them at the destination. */
data class BookingOptions(
    val passengers: List<Passenger>,
    val stopWaitingOnArrival: Boolean,
)

/** All that the options step gathered; the ride is created from it. */
internal data class OptionsData(
    val bookingTime: BookingTime,
    val origin: Location.Address,
    val destination: Location.Address,
    val options: BookingOptions,
    val originArea: ApiArea,
    val destinationArea: ApiArea,
    val constraints: BookingConstraints,
    val locationZoom: Float,
)

/** The times a ride may be booked for ahead, as the product allows them. */
data class TimePickerConfig(
    val isAdhocBookingEnabled: Boolean,
    val prebookingOffsetStart: Duration,
    val prebookingOffsetEnd: Duration,
    val timezone: ZoneId,
    val step: Duration,
    val initialBookingTime: BookingTime,
)
