/*
 * Picks the label for a payment method. Methods stored on the server show their title as given;
 * Cash and ServiceCredits show a fixed string resource.
 */
package com.dormeria.domain.payment.actions

import com.dormeria.R
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.textref.TextRef
import javax.inject.Inject

/** A payment method as the user reads it: a stored method by its title, the others by their kind. */
interface FormatPaymentMethodAction {
    operator fun invoke(paymentMethod: PaymentMethod): TextRef
}

class DefaultFormatPaymentMethodAction @Inject constructor() : FormatPaymentMethodAction {

    /**
     * The when has no else, so a new PaymentMethod subtype won't compile until it gets a label
     * here.
     */
    override fun invoke(paymentMethod: PaymentMethod): TextRef = when (paymentMethod) {
        is PaymentMethod.Card -> TextRef.string(paymentMethod.title)
        is PaymentMethod.SepaDebit -> TextRef.string(paymentMethod.title)
        is PaymentMethod.Paypal -> TextRef.string(paymentMethod.title)
        PaymentMethod.Cash -> TextRef.stringRes(R.string.payment_cash)
        PaymentMethod.ServiceCredits -> TextRef.stringRes(R.string.payment_service_credits)
    }
}
