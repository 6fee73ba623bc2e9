/*
 * A dialog with a code field. OK sends the typed code to ServiceCreditPromoViewModel, which
 * answers on one of two streams. An error text is set on the field and the dialog stays open. Done
 * calls onPromoCodeSuccess on the target fragment and then dismisses the dialog. newInstance sets
 * the target fragment, which must be a Fragment that implements Callback.
 */
package com.dormeria.feature.promo.servicecredits

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormeria.R
import com.dormeria.dagger.component.AppComponent
import com.dormeria.databinding.DialogServiceCreditPromoBinding
import com.dormeria.lib.tracking.event.Payment
import com.dormeria.lib.tracking.track
import com.dormeria.utils.binding.bind

/**
 * Redeems a promo code for service credits. OK sends the code to the server; the dialog stays
 * with the server's message until a code is accepted, then the callback reloads the balance.
 */
class ServiceCreditPromoDialog : DialogFragment() {

    /**
     * The target fragment implements this. It is called once a code is accepted, before the dialog
     * closes.
     */
    interface Callback {
        fun onPromoCodeSuccess()
    }

    private val viewModel by viewModels<ServiceCreditPromoViewModel> { AppComponent.getInstance().viewModelFactory }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DialogServiceCreditPromoBinding.inflate(LayoutInflater.from(requireContext()))
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.payment_redeem_code)
            .setView(binding.root)
            .setPositiveButton(R.string.common_ok, null)
            .setNegativeButton(R.string.common_cancel) { _, _ -> track(Payment.Credits.EnterCreditCancelCtaTap) }
            .create()
        // Set once shown, so that OK doesn't close the dialog.
        dialog.setOnShowListener {
            // Replacing the button's listener keeps the dialog open on OK. Each tap sends whatever
            // the field holds, including an empty string.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                track(Payment.Credits.EnterCreditOkCtaTap)
                // Each tap starts a new request, so tapping again before an answer arrives sends
                // the code again.
                viewModel.redeem(binding.codeInput.text.toString())
            }
        }
        // The server's message replaces any earlier error under the field.
        bind(viewModel.actionShowError) { binding.codeLayout.error = it.resolve(requireContext()) }
        bind(viewModel.actionDone) {
            // The target fragment is set in newInstance and implements Callback.
            @Suppress("DEPRECATION")
            (targetFragment as Callback).onPromoCodeSuccess()
            // Only a success closes the dialog; Cancel closes it through the builder's negative
            // button.
            dismiss()
        }
        return dialog
    }

    companion object {
        /**
         * The where clause makes the compiler demand both Fragment and Callback, which the cast in
         * the actionDone handler relies on.
         */
        fun <C> newInstance(callback: C) where C : Fragment, C : Callback =
            ServiceCreditPromoDialog().apply {
                @Suppress("DEPRECATION")
                setTargetFragment(callback, 0)
            }
    }
}
