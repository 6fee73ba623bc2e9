package com.dormeria.feature.promo.servicecredits

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormeria.R

/**
 * Stands for the dialog that redeems a promo code for service credits, which is not built yet: it
 * shows its title and a close button, so the callback is never called.
 */
class ServiceCreditPromoDialog : DialogFragment() {

    interface Callback {
        fun onPromoCodeSuccess()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.payment_redeem_code)
            .setPositiveButton(R.string.common_close, null)
            .create()

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(callback: Callback) = ServiceCreditPromoDialog()
    }
}
