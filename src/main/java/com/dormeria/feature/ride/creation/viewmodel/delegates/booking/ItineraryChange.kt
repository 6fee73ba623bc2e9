/*
 * The only itinerary change is a click on a station, given by its id.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

internal sealed class ItineraryChange {
    data class StationClicked(val stationId: String) : ItineraryChange()
}
