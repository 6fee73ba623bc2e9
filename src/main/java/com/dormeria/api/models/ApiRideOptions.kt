/*
 * A product's booking limits, plus the points and boxes that describe its map area.
 */
package com.dormeria.api.models

/** What a product lets a passenger ask for when booking. */
data class ApiRideOptions(
  val passengers: Passenger = Passenger(),
  val maxWheelchairs: Int = 0,
  val maxWalkers: Int = 0,
  /** How long before departure a ride may be booked ahead; null: only rides for now. */
  val preBookingThreshold: PreBookingThreshold? = null,
) {
  /**
   * Without server data, one passenger type, adult, is offered and every extra option is off.
   */
  data class Passenger(
    val passengerTypes: List<PassengerTypeOption> = listOf(PassengerTypeOption("adult")),
    val bahncard: Boolean = false,
    val bluebadge: Boolean = false,
    val publicTransportTicket: Boolean = false,
    val nameRequiredIfNoPublicTransportTicket: Boolean = false,
  )

  data class PassengerTypeOption(val type: String)

  /**
   * Seconds ahead of departure: with minSeconds 900 and maxSeconds 86400, a ride may be booked
   * between 15 minutes and one day ahead.
   */
  data class PreBookingThreshold(val minSeconds: Int, val maxSeconds: Int)
}

data class ApiPoint(val lat: Double, val lng: Double)

data class ApiBoundingBox(val min: ApiPoint, val max: ApiPoint)

/** The part of a product's region that a place or time of a ride falls in. */
data class ApiArea(val id: String, val name: String)
