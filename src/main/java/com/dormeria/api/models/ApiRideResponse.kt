package com.dormeria.api.models

/**
 * Only the dropoff is checked, using its walking duration, not a hop duration.
 */
val ApiRideResponse.hasDifferentDropoffAndDestinationPoints: Boolean
  get() = dropoff.hasDifferentPoint

data class ApiRideResponse(
  val id: String,
  val version: Int,
  val productId: String,
  val state: String,
  val origin: ApiLocation,
  val destination: ApiLocation,
  val pickup: ApiLocation? = null,
  val dropoff: ApiLocation? = null,
  val fare: ApiFare? = null,
  val paymentMethod: ApiPaymentMethod? = null,
)
