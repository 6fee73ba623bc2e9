package com.dormeria.ui.screens.bookings.list.actions

import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiProduct
import com.dormeria.domain.ride.models.Lounge
import java.time.Instant

/** A ride to create from a booked one; without [bookingTime] the time is left open. */
data class RideBookingRequest(
    val origin: ApiLocation,
    val destination: ApiLocation,
    val bookingTime: Instant?,
    val lounge: Lounge,
    val product: ApiProduct,
)
