/*
 * Models payment for the offer: Loading until the methods are known, None when there are none, and
 * Present with the full list and the selected method.
 */
package com.dormeria.feature.ride.creation.domain

import com.dormeria.domain.payment.models.PaymentMethod

/** How the ride on offer is to be paid: still loading, nothing to pay with, or a chosen method. */
sealed class PaymentSelection {
    object Loading : PaymentSelection()
    object None : PaymentSelection()
    data class Present(val paymentMethods: List<PaymentMethod>, val selected: PaymentMethod) : PaymentSelection()
}
