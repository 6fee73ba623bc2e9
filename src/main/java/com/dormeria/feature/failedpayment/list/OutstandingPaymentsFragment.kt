/*
 * Shows the rides whose payment failed as rows built by hand. It wires each view model stream to
 * the screen: the list, a confirmation dialog before paying, navigation to payment setup, and
 * errors shown as snackbars. Tapping a row only reports the ride id; the view model drives what
 * follows.
 */
package com.dormeria.feature.failedpayment.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.dormeria.R
import com.dormeria.dagger.component.AppComponent
import com.dormeria.databinding.FragmentOutstandingPaymentsBinding
import com.dormeria.databinding.ItemPaymentBinding
import com.dormeria.feature.personal.discounts.navigateToPaymentSetup
import com.dormeria.feature.personal.discounts.showItemConfirmationDialog
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.binding.bind

/** The booked rides' tab of rides whose payment failed; tapping one pays it again. */
class OutstandingPaymentsFragment : IokiFragment<FragmentOutstandingPaymentsBinding>() {

    /**
     * Built on first read from the graph's factory; ViewModelProvider scopes it to this fragment,
     * so it survives configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, AppComponent.getInstance().viewModelFactory)
            .get(OutstandingPaymentsViewModel::class.java)
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentOutstandingPaymentsBinding =
        FragmentOutstandingPaymentsBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        track(Screen.BookedRidesOutstanding)
        // Each emission drops the old rows and inflates one per ride, attached straight into the
        // container; the empty view shows only when the list is empty.
        bind(viewModel.rides) { rides ->
            binding.rides.removeAllViews()
            rides.forEach { ride ->
                ItemPaymentBinding.inflate(layoutInflater, binding.rides, true).apply {
                    title.text = ride.title.resolve(requireContext())
                    subtitle.text = ride.subtitle.resolve(requireContext())
                    root.setOnClickListener { viewModel.onRideClicked(ride.rideId) }
                }
            }
            binding.emptyView.isVisible = rides.isEmpty()
        }
        // Confirming hands the chosen item back to onPurchaseConfirmed; no tracking event is sent
        // for confirm or cancel.
        bind(viewModel.actionConfirmPurchase) { items ->
            showItemConfirmationDialog(items, confirmEvent = null, cancelEvent = null, confirmText = R.string.failed_payment_pay) { item ->
                viewModel.onPurchaseConfirmed(item)
            }
        }
        bind(viewModel.actionSetupPayment, navigator::navigateToPaymentSetup)
        bind(viewModel.actionShowError) { showSnackbar(it) }
    }

    companion object {
        fun newInstance() = OutstandingPaymentsFragment()
    }
}
