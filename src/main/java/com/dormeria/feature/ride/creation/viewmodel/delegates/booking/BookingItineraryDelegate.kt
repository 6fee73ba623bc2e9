package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.api.models.ApiStation
import com.dormeria.textref.TextRef

import io.reactivex.Observable

/**
 * Streams itinerary hops, the date and passengers summary, and station-detail navigation events.
 */
interface BookingItineraryDelegate {
    val itineraryHops: Observable<List<ItineraryHop>>
    val bookingDateAndPassengers: Observable<TextRef>
    val actionNavigateToStationDetails: Observable<NavigateToStationDetailsData>
}

/** A station of the itinerary to show; [showScheduleButton] when its timetable is of use. */
data class NavigateToStationDetailsData(
    val station: ApiStation,
    val title: TextRef,
    val showScheduleButton: Boolean,
    val rideId: String,
)
