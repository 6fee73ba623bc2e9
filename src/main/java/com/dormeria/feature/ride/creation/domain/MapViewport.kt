/*
 * Tells the map either to center on one point at a given zoom, or to fit a bounding box.
 */
package com.dormeria.feature.ride.creation.domain

import com.dormeria.domain.map.models.BoundingBox
import com.dormeria.domain.map.models.Point

sealed class MapViewport {
  data class CenterOnPoint(
    val point: Point,
    val zoom: Float,
  ) : MapViewport() {
    /**
     * These getters read straight through to point, so they can never disagree with it.
     */
    val latitude: Double get() = point.latitude
    val longitude: Double get() = point.longitude
  }

  data class FitBoundingBox(val boundingBox: BoundingBox) : MapViewport() {
    val min: Point get() = boundingBox.min
    val max: Point get() = boundingBox.max
  }
}
