package com.dormeria.feature.personal.discounts

import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.lib.navigator.Navigator
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.textref.TextRef

/** A payment method the user can pick to pay a purchase with, and how it reads. */
data class PaymentMethodDialogData(
    val text: TextRef,
    val paymentMethod: ApiPaymentMethod,
)

/** Opens where the user adds a payment method, for a purchase that finds none. */
@Suppress("UNUSED_PARAMETER")
fun Navigator.navigateToPaymentSetup(unit: Unit) = navigateTo(Destination.Payment.CreditCards.List)
