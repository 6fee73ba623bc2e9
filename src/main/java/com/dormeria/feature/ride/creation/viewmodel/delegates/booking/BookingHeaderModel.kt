/*
 * Holds the time, duration and transport type texts that the booking header shows.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.textref.TextRef

data class BookingHeaderModel(
    val timeText: String,
    val durationText: TextRef,
    val transportTypesText: TextRef,
)
