/*
 * Map coordinates, and a box spanned by a min and a max corner.
 */
package com.dormeria.domain.map.models

import java.io.Serializable

/** A place on the map. */
data class Point(
    val lat: Double,
    val lng: Double,
) : Serializable {
    /**
     * latitude and longitude only read back lat and lng, so both spellings always agree.
     */
    val latitude: Double get() = lat
    val longitude: Double get() = lng
}

/** The part of the map between two corners. */
data class BoundingBox(
    val min: Point,
    val max: Point,
)
