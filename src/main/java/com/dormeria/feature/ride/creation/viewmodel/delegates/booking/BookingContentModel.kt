/*
 * Groups the header, itinerary hops and bottom model that together make up the booking screen
 * content.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.textref.TextRef

data class BookingContentModel(
    val header: BookingHeaderModel,
    val hops: List<ItineraryHop>,
    val bottom: BookingBottomModel,
)

/**
 * Builds a header whose time, duration and transport texts are all empty.
 */
fun BookingHeaderModel() = BookingHeaderModel("", TextRef.EMPTY, TextRef.EMPTY)
