package com.dormeria.api.models

data class ApiProduct(
  val id: String,
  val name: String,
  val description: String? = null,
  val timezone: String,
  val supportsPassengerCancellationReason: Boolean = false,
  val cancellationStatements: List<CancellationStatement>? = null,
  val supportsUpdatingPassengersOnRide: Boolean = false,
) {
  data class CancellationStatement(
    val id: String,
    val title: String,
  )
}
