/*
 * Defines the inputs that drive the booking payment selection: the outcome of loading the payment
 * setup (success or failure), a tap on the method selector, and the user picking a method.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.feature.ride.creation.actions.LoadPaymentSetupAction
import com.dormeria.textref.TextRef

internal sealed class PaymentSelectionChange {
    data class PaymentSetupLoaded(val paymentSetup: LoadPaymentSetupAction.PaymentSetup) : PaymentSelectionChange()
    data class PaymentSetupFailed(val userMessage: TextRef?) : PaymentSelectionChange()
    object OnPaymentMethodSelectorClicked : PaymentSelectionChange()
    data class OnPaymentMethodSelected(val paymentMethod: PaymentMethod) : PaymentSelectionChange()
}
