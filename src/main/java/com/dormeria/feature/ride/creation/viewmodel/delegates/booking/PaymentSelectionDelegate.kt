package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import android.net.Uri

import com.dormeria.feature.ride.creation.widgets.CallableTextItem
import com.dormeria.textref.TextRef

import io.reactivex.Observable

import se.gustavkarlsson.koptional.Optional

/**
 * Streams exposed for choosing payment while booking; actionShowPaymentSelectionDialog emits the
 * items for a selection dialog.
 */
internal interface PaymentSelectionDelegate {
    val fare: Observable<TextRef>
    val bookable: Observable<Optional<Boolean>>
    val paymentMethodSelectorVisible: Observable<Boolean>
    val publicTransportUri: Observable<Optional<Uri>>
    val actionShowPaymentSelectionDialog: Observable<List<CallableTextItem>>

    fun onPaymentMethodSelectorClicked()
}
