package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

/**
 * Everything the booking sheet shows: the header, the itinerary hops and the bottom section.
 */
data class BookingContentModel(
    val header: BookingHeaderModel,
    val hops: List<ItineraryHop>,
    val bottom: BookingBottomModel,
)
