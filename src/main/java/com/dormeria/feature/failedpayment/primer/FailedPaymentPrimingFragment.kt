/*
 * Shows a screen that primes the user about a failed payment. The title shows the outstanding
 * amount published by FailedPaymentPrimingViewModel. The resolve button tracks the tap and
 * replaces every open workflow with the bookings screen, flagged to resolve the failed payment.
 * Back finishes the current workflow.
 */
package com.dormeria.feature.failedpayment.primer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dormeria.feature.failedpayment.databinding.FragmentFailedPaymentPrimingBinding
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.Payment
import com.dormeria.lib.tracking.track
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.binding.bind

class FailedPaymentPrimingFragment :
    IokiFragment<FragmentFailedPaymentPrimingBinding>(),
    BackPressSupport {

    /**
     * Created on first access through the factory, and held by ViewModelProvider for this
     * fragment, so the same instance survives configuration changes.
     */
    private val viewModel: FailedPaymentPrimingViewModel by lazy {
        ViewModelProvider(this, FailedPaymentPrimingViewModelFactory)
            .get(FailedPaymentPrimingViewModel::class.java)
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentFailedPaymentPrimingBinding =
        FragmentFailedPaymentPrimingBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdge(requireActivity().window).apply {
            fit(view) { EdgeToEdge.Mode.Content }
            build()
        }
        bindView()
        bind(viewModel)
    }

    private fun bindView() {
        binding.failedPaymentResolve.setOnClickListener {
            track(Payment.Failed.DialogResolveCtaTap)
            navigator.replaceAllWorkflows(Destination.Bookings(resolveFailedPayment = true))
        }
    }

    private fun bind(viewModel: FailedPaymentPrimingViewModel) {
        bind(viewModel.paymentAmount) {
            // Each emitted value is turned into text with the fragment's context, and
            // requireContext throws if the fragment has no context at that moment.
            binding.failedPaymentTitle.text = it.resolve(requireContext())
        }
    }

    override fun onBackPressed(): Boolean {
        navigator.finishWorkflow()
        return true
    }
}
