/*
 * Four singleton booking steps in a sealed interface, so a when over them can be exhaustive.
 */
package com.dormeria.feature.ride.creation.domain

sealed interface BookingOperation {
  data object Offer : BookingOperation
  data object Booking : BookingOperation
  data object ConfirmingBooking : BookingOperation
  data object Cancelling : BookingOperation
}
