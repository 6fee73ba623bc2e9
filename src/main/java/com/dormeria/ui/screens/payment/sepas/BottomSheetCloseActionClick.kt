/*
 * Singleton click callback that only records the debit sheet's close tap for tracking.
 */
package com.dormeria.ui.screens.payment.sepas

import com.dormeria.lib.tracking.event.Payment
import com.dormeria.lib.tracking.track

internal object BottomSheetCloseActionClick : () -> Unit {
    override fun invoke() {
        track(Payment.Debit.MoreCloseCtaTap)
    }
}
