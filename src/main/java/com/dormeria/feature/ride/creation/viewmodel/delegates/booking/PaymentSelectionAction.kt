/*
 * Lists the payment selection actions, each an Action: loading the setup, storing a chosen method,
 * and a signal to show a dialog of items.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.feature.ride.creation.widgets.CallableTextItem

sealed class PaymentSelectionAction : Action {

    /**
     * An object, since the action carries no data and one instance serves every dispatch.
     */
    object LoadPaymentSetup : PaymentSelectionAction()
    data class StorePaymentMethod(val paymentMethod: PaymentMethod) : PaymentSelectionAction()

    /**
     * Signals form their own sealed subtype, so a when over Signal can match them apart from plain
     * actions.
     */
    sealed class Signal : PaymentSelectionAction() {
        data class ShowPaymentsDialogSignal(
            val items: List<CallableTextItem>,
        ) : Signal()
    }
}
