/*
 * Defines the one itinerary signal, an Action asking to open a station's details with a title and
 * optional time.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.api.models.ApiStation
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.textref.TextRef
import java.time.Instant

internal sealed class ItinerarySignal : Action {
    /**
     * time may be null; checkSchedules and rideId are carried unchanged alongside the station and
     * title.
     */
    data class NavigateToStationDetailsSignal(
        val station: ApiStation,
        val title: TextRef,
        val time: Instant?,
        val checkSchedules: Boolean,
        val rideId: String,
    ) : ItinerarySignal()
}
