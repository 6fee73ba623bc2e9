package com.dormeria.api.models

data class ApiRideRequest(
  val productId: String,
  val origin: ApiLocation,
  val destination: ApiLocation,
)

data class ApiBookingRequest(
  val version: Int,
  val paymentMethod: ApiPaymentMethod? = null,
)
