/*
 * A price is either no charge, a charge carrying amount, type and currency, or a data-less
 * CustomMessage.
 */
package com.dormeria.feature.ride.creation.domain

import com.dormeria.api.models.ApiFare

sealed class PaymentPrice {
  data object NoCharge : PaymentPrice()
  data class Charge(
    val price: Int,
    val priceType: ApiFare.BookingPriceType,
    val currency: String
  ) : PaymentPrice()
  data object CustomMessage : PaymentPrice()
}
