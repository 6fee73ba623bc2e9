/*
 * A picked place is either a bare map point or a named address built around that point.
 */
package com.dormeria.feature.ride.creation.domain

import com.dormeria.domain.map.models.Point
import java.io.Serializable

sealed class Location : Serializable {
  abstract val point: Point

  data class Raw(override val point: Point) : Location()

  /**
   * Only point and locationName are required; every other address part defaults to null when
   * unknown.
   */
  data class Address(
    override val point: Point,
    val locationName: String,
    val streetName: String? = null,
    val streetNumber: String? = null,
    val postalCode: String? = null,
    val city: String? = null,
    val county: String? = null,
    val country: String? = null,
    val stationId: String? = null,
  ) : Location()
}
