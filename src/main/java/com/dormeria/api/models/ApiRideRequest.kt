/*
 * Bodies for createRide, which asks for a ride with places, time and passengers, and for bookRide,
 * which books it with the ride's version, a payment method and maybe a solution.
 */
package com.dormeria.api.models

import java.time.Instant

data class ApiRideRequest(
  val productId: String,
  val origin: ApiLocation,
  val destination: ApiLocation,
  /** When to leave, or to arrive when [arrival]; null: now. */
  val time: Instant? = null,
  val arrival: Boolean = false,
  val passengers: List<ApiPassenger> = emptyList(),
  val stopWaitingOnArrival: Boolean = false,
)

data class ApiBookingRequest(
  val version: Int,
  val paymentMethod: ApiPaymentMethod? = null,
  /** The offered solution to book; null: the ride's only one. */
  val solutionId: String? = null,
)
