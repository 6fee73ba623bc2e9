/*
 * Picks one RidePayment case for a ride from its fare, testing in order. No fare gives None, and
 * the custom message flag gives CustomMessage. A zero booking price gives NotCharged. Otherwise
 * the result is Charged when preferredPaymentMethod or the ride's own method is set, and
 * Calculated when neither is.
 */
package com.dormeria.api.models

fun ApiRideResponse.getPayment(preferredPaymentMethod: ApiPaymentMethod? = null): RidePayment {
  return when {
    fare == null -> RidePayment.None
    fare.showCustomMessage -> RidePayment.CustomMessage
    // Only bookingPrice is tested, so a booking price of 0 gives NotCharged whatever finalPrice
    // holds.
    fare.bookingPrice.amount == 0 -> RidePayment.NotCharged
    else -> (preferredPaymentMethod ?: paymentMethod).let { method ->
      if (method == null) {
        RidePayment.Calculated(
          priceInCents = (fare.finalPrice ?: fare.bookingPrice).amount,
          priceType = fare.bookingPriceType,
          currency = fare.finalPrice?.currency ?: fare.bookingPrice.currency
        )
      } else {
        RidePayment.Charged(
          priceInCents = (fare.finalPrice ?: fare.bookingPrice).amount,
          priceType = fare.bookingPriceType,
          currency = fare.finalPrice?.currency ?: fare.bookingPrice.currency,
          paymentMethod = method
        )
      }
    }
  }
}

sealed class RidePayment {
  object None : RidePayment()
  object CustomMessage : RidePayment()
  object NotCharged : RidePayment()

  data class Calculated(
    val priceInCents: Int,
    val priceType: ApiFare.BookingPriceType,
    val currency: String,
  ) : RidePayment()

  data class Charged(
    val priceInCents: Int,
    val priceType: ApiFare.BookingPriceType,
    val currency: String,
    val paymentMethod: ApiPaymentMethod,
  ) : RidePayment()
}
