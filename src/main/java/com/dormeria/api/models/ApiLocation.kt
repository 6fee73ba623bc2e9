package com.dormeria.api.models

import java.time.Instant

/**
 * A null location never counts. A missing walking duration counts as zero.
 */
val ApiLocation?.hasDifferentPoint
  get() = this?.run{ stationId != null || (walkingDuration ?: 0L) > 0L } ?: false

fun ApiLocation?.hasDifferentPoint(hopDuration: Int) = this?.run{ stationId != null || hopDuration > 0 } ?: false

data class ApiLocation(
  val lat: Double,
  val lng: Double,
  val stationId: String? = null,
  val walkingDuration: Long? = null,
  val time: Instant? = null,
  val locationName: String? = null,
  val streetName: String? = null,
  val streetNumber: String? = null,
  val postalCode: String? = null,
  val city: String? = null,
  val station: ApiStation? = null,
  /** When the vehicle is expected: one time, or the two ends of a window. */
  val displayTimes: List<Instant?> = emptyList(),
)

data class ApiStation(
  val id: String,
  val name: String,
  val publicTransportScheduleUrl: String? = null,
  /** The kinds of public transport that stop here. */
  val publicTransportTypes: List<ApiPublicTransportType> = emptyList(),
)

/** One departure of public transport from a station. */
data class ApiStationDeparture(
  val line: String,
  val direction: String,
  val time: Instant,
  val transportType: ApiPublicTransportType,
)
