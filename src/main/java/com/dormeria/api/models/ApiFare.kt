/*
 * A ride's price: a booking price that is fixed or an estimate, and a final price that decodes to
 * null when absent.
 */
package com.dormeria.api.models

data class ApiFare(
  val bookingPrice: ApiMoney,
  val finalPrice: ApiMoney? = null,
  val bookingPriceType: BookingPriceType,
  val showCustomMessage: Boolean = false,
) {
  enum class BookingPriceType { FIXED, ESTIMATE }
}

data class ApiMoney(
  val amount: Int,
  val currency: String,
)
