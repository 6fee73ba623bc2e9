/*
 * Shows the payment screen as a list fed from PaymentsViewModel. Every user tap goes back to the
 * view model. The view model's action streams become navigation, a bottom sheet of purchase
 * options or a promo-code dialog. The fragment passes itself as the callback to the discounts
 * screen, the credits screen and the promo dialog, and each of those callbacks asks the view model
 * to reload. Most taps, and the back press, are sent to tracking before the fragment acts on them.
 */
package com.dormeria.ui.screens.payment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import com.dormeria.R
import com.dormeria.dagger.component.AppComponent
import com.dormeria.databinding.FragmentPaymentBinding
import com.dormeria.feature.personal.discounts.PersonalDiscountFragment
import com.dormeria.feature.promo.servicecredits.ServiceCreditPromoDialog
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.Payment
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.screens.payment.credits.CreditsFragment
import com.dormeria.ui.widgets.showBottomOptions
import com.dormeria.utils.binding.bind
import com.dormeria.utils.binding.bindError

class PaymentsFragment :
    IokiFragment<FragmentPaymentBinding>(),
    PersonalDiscountFragment.Callback,
    ServiceCreditPromoDialog.Callback,
    CreditsFragment.Callback,
    BackPressSupport {

    companion object {

        fun newInstance() =
            PaymentsFragment()
    }

    /**
     * The view model is scoped to this fragment through the app-wide factory. Because it is lazy,
     * it is first built when onViewCreated passes it to bind.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, AppComponent.getInstance().viewModelFactory)
            .get(PaymentsViewModel::class.java)
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentPaymentBinding =
        FragmentPaymentBinding::inflate

    /**
     * Each read sets the title again on the same toolbar view and goes through binding, so it only
     * works while the view exists.
     */
    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar.apply {
            title = getString(R.string.payment_title)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind(viewModel)

        // Registers the app bar and the list with EdgeToEdge for the activity's window, each with
        // an empty insets handler. build() runs only after both fit calls.
        requireActivity().window.let { window ->
            EdgeToEdge(window)
                .apply {
                    fit(
                        view = binding.appBarLayout.appBarLayout,
                        insetsHandler = { }
                    )
                    fit(
                        view = binding.recyclerView,
                        insetsHandler = { }
                    )
                }
                .build()
        }

        track(Screen.Payment)
    }

    private fun bind(viewModel: PaymentsViewModel) {
        // This one reference serves list taps, error actions and bottom-sheet options, so every
        // click event ends in viewModel.onItemClicked.
        val onItemClicked = viewModel::onItemClicked

        val paymentsAdapter = PaymentsAdapter(onItemClicked)
        // Each new items value replaces the adapter's list through submitList.
        bind(viewModel.items, paymentsAdapter::submitList)
        // The error gets the same click handler, so an error's action is handled exactly like an
        // item tap.
        bindError(viewModel.error, onItemClicked)
        // The redeem-code option is always shown. The close action only records the cancel and
        // sends nothing to the view model.
        bind(viewModel.actionShowPurchaseOptions) { purchaseOptions ->
            showBottomOptions {
                option {
                    setText(purchaseOptions.redeemCodeItem.title)
                    setOnClick {
                        track(Payment.Credits.EnterCreditCtaTap)
                        onItemClicked(purchaseOptions.redeemCodeItem.onClickEvent)
                    }
                }
                // When buyCreditsItem is null, the sheet holds just the redeem option and the
                // close action.
                purchaseOptions.buyCreditsItem?.let { item ->
                    option {
                        setText(item.title)
                        setOnClick {
                            track(Payment.Credits.BuyCreditCtaTap)
                            onItemClicked(item.onClickEvent)
                        }
                    }
                }
                action {
                    setText(TextRef.stringRes(R.string.common_close))
                    setOnClick {
                        track(Payment.Credits.CancelCtaTap)
                    }
                }
            }
        }
        val appProgressBar = binding.appBarLayout.appProgressBar
        bind(viewModel.progressBarVisible) { visible ->
            appProgressBar.isVisible = visible
        }

        // Passing this makes the fragment the discounts screen's callback, which is how
        // onDiscountsChanged later triggers a reload.
        bind(viewModel.actionGoToPasses) {
            track(Payment.PassesEditCtaTap)
            navigator.navigateTo(PersonalDiscountFragment.newInstance(this))
        }
        bind(viewModel.actionBuyServiceCredits) {
            track(Payment.CreditsEditCtaTap)
            navigator.navigateTo(CreditsFragment.newInstance(this))
        }
        bind(viewModel.actionGoToCards) {
            track(Payment.CreditCardEditCtaTap)
            navigator.navigateTo(Destination.Payment.CreditCards.List)
        }
        bind(viewModel.actionGoToSepa) {
            track(Payment.DebitEditCtaTap)
            navigator.navigateTo(Destination.Payment.Sepa.List)
        }
        bind(viewModel.actionGoToPaypal) {
            track(Payment.PaypalEditCtaTap)
            navigator.navigateTo(Destination.Payment.Paypal.List)
        }
        bind(viewModel.actionGoToLogPayAccount) {
            track(Payment.LogpayEditCtaTap)
            navigator.navigateTo(
                Destination.Payment.LogPayAccount(Destination.Payment.LogPayAccount.Redirection.BACK)
            )
        }
        // Unlike the other actions, this one sends no tracking event before the dialog opens.
        bind(viewModel.actionEnterCode) {
            showPromoCodeDialog()
        }

        binding.recyclerView.apply {
            adapter = paymentsAdapter
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * The dialog is shown in the parent fragment's child manager, so requireParentFragment throws
     * if this fragment has no parent. The dialog still reports back to this fragment.
     */
    private fun showPromoCodeDialog() {
        ServiceCreditPromoDialog
            .newInstance(this)
            .show(
                requireParentFragment().childFragmentManager,
                "service-credit-promo-dialog"
            )
    }

    /**
     * All three callbacks do the same full reload instead of patching single items.
     */
    override fun onDiscountsChanged() {
        viewModel.reload()
    }

    override fun onCreditsChanged() {
        viewModel.reload()
    }

    override fun onPromoCodeSuccess() {
        viewModel.reload()
    }

    /**
     * Records the tap, then returns false so this fragment does not claim the back press.
     */
    override fun onBackPressed(): Boolean {
        track(Payment.BackCtaTap)
        return false
    }
}
