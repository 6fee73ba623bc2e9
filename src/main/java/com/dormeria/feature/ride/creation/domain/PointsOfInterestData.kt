/*
 * Holds the map's points of interest and the current selection, which is kept both as its id and
 * as the tapped Google Maps Marker.
 */
package com.dormeria.feature.ride.creation.domain

import com.dormeria.domain.map.models.Point
import com.google.android.gms.maps.model.Marker

/** Places worth picking near the map's centre, and the one whose marker the user tapped. */
data class PointsOfInterestData(
    val pointsOfInterest: List<PointOfInterest> = emptyList(),
    val selectedPointOfInterestId: String? = null,
    val selectedMarker: Marker? = null,
)

data class PointOfInterest(
    val id: String,
    val point: Point,
    val address: Address,
    val type: Type,
) {
    /**
     * A name and a single street line that is already formatted for display.
     */
    data class Address(val locationName: String, val formattedStreet: String)

    enum class Type { DRUGSTORE, COFFEE, WINEBAR, RESTAURANT, HOSPITAL, GROCERYSTORE, HOTEL, STATION, TRAM, BUS, TRAIN, OTHER }
}
