/*
 * Screen for buying service credits, driven by CreditsViewModel. It renders the packages as radio
 * buttons, enables Buy once one is picked, and relays purchase events to dialogs, payment setup,
 * snackbars and progress. It must be created through newInstance with a host that implements
 * Callback, which it calls after a successful purchase.
 */
package com.dormeria.ui.screens.payment.credits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dormeria.R
import com.dormeria.dagger.component.AppComponent
import com.dormeria.databinding.FragmentCreditsBinding
import com.dormeria.feature.personal.discounts.navigateToPaymentSetup
import com.dormeria.feature.personal.discounts.showItemConfirmationDialog
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.Payment
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.binding.bind

/**
 * Sells service credits: the user picks a package and buys it with a stored payment method; the
 * callback then reloads what shows the balance.
 */
class CreditsFragment : IokiFragment<FragmentCreditsBinding>(), BackPressSupport {

    /**
     * Called on the host once a purchase has succeeded.
     */
    interface Callback {
        fun onCreditsChanged()
    }

    /**
     * ViewModelProvider returns the same instance while the fragment's scope lives, so the view
     * model survives configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, AppComponent.getInstance().viewModelFactory)
            .get(CreditsViewModel::class.java)
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentCreditsBinding =
        FragmentCreditsBinding::inflate

    /**
     * Rebuilt on each read, which sets the title every time.
     */
    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar.apply {
            title = getString(R.string.payment_buy_credits)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        track(Screen.BuyCredits)
        // Each emission replaces all buttons, and a button's index is its package's position in
        // the emitted list.
        bind(viewModel.packages) { packages ->
            binding.packages.removeAllViews()
            packages.forEachIndexed { index, text ->
                binding.packages.addView(RadioButton(requireContext()).apply {
                    id = View.generateViewId()
                    this.text = text.resolve(context)
                    setOnClickListener {
                        track(Payment.Credits.BuyCreditSelectedTap)
                        // CreditsViewModel uses this index to pick the package to buy.
                        viewModel.onPackageSelected(index)
                    }
                })
            }
        }
        bind(viewModel.buyEnabled) { binding.buyButton.isEnabled = it }
        binding.buyButton.setOnClickListener {
            track(Payment.Credits.BuyCreditBuyCtaTap)
            viewModel.onBuyClicked()
        }
        bind(viewModel.progressVisible) { binding.appBarLayout.appProgressBar.isVisible = it }
        // The dialog sends its own tracking events for confirm and cancel, and the picked method
        // goes back to the view model.
        bind(viewModel.actionConfirmPurchase) { items ->
            showItemConfirmationDialog(items, Payment.Credits.DialogConfirmCtaTap, Payment.Credits.DialogCancelCtaTap) { item ->
                viewModel.onPurchaseConfirmed(item)
            }
        }
        // Reached when the user has no stored payment method.
        bind(viewModel.actionSetupPayment, navigator::navigateToPaymentSetup)
        bind(viewModel.actionShowError) { showSnackbar(it) }
        // Goes back first, then tells the host; the cast fails with an exception if the fragment
        // was made without newInstance.
        bind(viewModel.actionDone) {
            navigator.navigateBack()
            // The target fragment is set in newInstance and implements Callback.
            @Suppress("DEPRECATION")
            (targetFragment as Callback).onCreditsChanged()
        }
    }

    /** Only records the tap; the default handling goes back. */
    override fun onBackPressed(): Boolean {
        track(Payment.Credits.BuyCreditBackCtaTap)
        return false
    }

    companion object {
        /**
         * The where clause makes the target both a Fragment and a Callback, which the cast in
         * actionDone relies on.
         */
        fun <C> newInstance(callback: C) where C : Fragment, C : Callback =
            CreditsFragment().apply {
                @Suppress("DEPRECATION")
                setTargetFragment(callback, 0)
            }
    }
}
