/*
 * Maps each receipt type to the string resource that labels it; the when is exhaustive, so every
 * new type needs a case here.
 */
package com.dormeria.ui.screens.bookings.list.actions

import com.dormeria.R
import com.dormeria.api.models.ApiReceipt
import com.dormeria.textref.TextRef

fun ApiReceipt.Type.getDisplayName(): TextRef = when (this) {
    ApiReceipt.Type.BOOKING -> TextRef.stringRes(R.string.booked_ride_receipt_booking)
    ApiReceipt.Type.CANCELLATION -> TextRef.stringRes(R.string.booked_ride_receipt_cancellation)
}
