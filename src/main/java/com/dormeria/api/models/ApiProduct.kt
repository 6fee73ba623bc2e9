package com.dormeria.api.models

data class ApiProduct(
  val id: String,
  val name: String,
  val description: String? = null,
  val timezone: String,
  val supportsPassengerCancellationReason: Boolean = false,
  val cancellationStatements: List<CancellationStatement>? = null,
  val supportsUpdatingPassengersOnRide: Boolean = false,
  val logo: Logo? = null,
  /** The booked rides list offers "tomorrow" and "in one week" rebookings. */
  val supportsPrebookingUiAssistance: Boolean = false,
  /** Set when the product only drives between these stations. */
  val fixedStationIds: List<String>? = null,
) {
  data class Logo(
    val darkModeUrl: String,
    val lightModeUrl: String,
  )

  data class CancellationStatement(
    val id: String,
    val title: String,
  )
}

fun ApiProduct.isSameAs(other: ApiProduct) = id == other.id
