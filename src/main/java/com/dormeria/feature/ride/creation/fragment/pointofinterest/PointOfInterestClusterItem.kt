package com.dormeria.feature.ride.creation.fragment.pointofinterest

import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.domain.PointOfInterest

/** A point of interest as the map shows it: a marker with its name and street. */
data class PointOfInterestClusterItem(
    val id: String,
    val point: Point,
    val locationName: String,
    val formattedStreet: String,
    val type: PointOfInterest.Type,
)
