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
  val receipts: List<ApiReceipt> = emptyList(),
  val supportUri: String? = null,
  /** Where the ride's ticket is shown on the web, once it is booked. */
  val ticketUrl: String? = null,
  /** The ride's tickets in the TICKeos ticketing library, if its product issues them there. */
  val tickeosTickets: List<ApiTickeosTicket> = emptyList(),
)

data class ApiTickeosTicket(
  val ident: String,
  val name: String,
)

data class ApiReceipt(
  val url: String?,
  val type: Type,
) {
  enum class Type { BOOKING, CANCELLATION }
}
