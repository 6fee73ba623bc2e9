/*
 * Holds one leg of an itinerary: start and end names, times, points and optional station ids, plus
 * the transport mode and its display data.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.api.models.ApiOfferedSolution
import com.dormeria.domain.map.models.Point
import com.dormeria.textref.TextRef

/**
 * As a data class, equality and copy cover every field, including the onStationClicked lambda,
 * which is compared as an object.
 */
data class ItineraryHop(
    val fromName: String,
    val fromTime: String,
    val fromLocation: Point,
    val fromStationId: String?,
    val toName: String,
    val toTime: String,
    val toLocation: Point,
    val toStationId: String?,
    val fromToToDuration: Int,
    val transportMode: ApiOfferedSolution.Hop.TransportMode,
    val transportModeInformation: TextRef,
    val transportIcon: Int,
    val transportColor: Int,
    val onStationClicked: (String) -> Unit,
)
