/*
 * Bodies for cancelling: getCancellationVoucher takes the ride's version and answers a token,
 * which cancelRide then sends with an optional reason.
 */
package com.dormeria.api.models

data class ApiCancellationRequest(
  val version: Int,
  val cancellationToken: String?,
  val cancellationReasonId: String?,
)

data class ApiCancellationVoucherRequest(
  val version: Int,
)

/** The token to cancel one version of a ride with, and the fee that cancelling costs. */
data class ApiCancellationVoucher(
  val token: String,
  val fee: ApiMoney,
)
