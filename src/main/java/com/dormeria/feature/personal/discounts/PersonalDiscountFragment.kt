/*
 * Shows the discounts screen in Compose and reacts to view-model actions. A purchase first asks
 * the user to pick a payment method. When done, the screen goes back and notifies the fragment
 * that opened it. Payment setup is forwarded to the navigator. Instances must come from
 * newInstance so the Callback cast in actionDone holds.
 */
package com.dormeria.feature.personal.discounts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.lib.tracking.event.Payment
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.binding.bind
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PersonalDiscountFragment : Fragment() {
    private val viewModel by viewModels<PersonalDiscountsViewModel> { PersonalDiscountsViewModelFactory() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext())
        .apply {
            setContent {
                PersonalDiscountContent(
                    viewModel = viewModel,
                    onClickBack = {
                        track(Payment.Passes.BackCtaTap)
                        navigator.navigateBack()
                    },
                )
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        track(Screen.Passes)
        // Tracking the screen comes before binding.
        bindViewModel(viewModel)
    }

    private fun bindViewModel(viewModel: PersonalDiscountsViewModel) {
        // The parameter hides the property, so the lambda calls it through this.viewModel; both
        // refer to the same instance here.
        bind(viewModel.actionConfirmPurchase) { items ->
            showItemConfirmationDialog(items) { item -> this.viewModel.onPurchaseConfirmed(item) }
        }

        bind(viewModel.actionDone) {
            navigator.navigateBack()
            // The target fragment is set in newInstance and always implements Callback
            (targetFragment as Callback).onDiscountsChanged()
        }

        bind(viewModel.actionSetupPayment, navigator::navigateToPaymentSetup)
    }

    interface Callback {
        fun onDiscountsChanged()
    }

    companion object {
        /**
         * The where clause makes the caller both an IokiFragment and a Callback, which is what the
         * later cast relies on; request code 0 is not read anywhere in this class.
         */
        fun <C> newInstance(callback: C) where C : IokiFragment<*>, C : Callback =
            PersonalDiscountFragment().apply {
                setTargetFragment(callback, 0)
            }
    }
}

internal fun Fragment.showItemConfirmationDialog(
    items: List<PaymentMethodDialogData>,
    confirmEvent: AnalyticsEvent? = Payment.Passes.DialogConfirmCtaTap,
    cancelEvent: AnalyticsEvent? = Payment.Passes.DialogCancelCtaTap,
    @StringRes confirmText: Int = R.string.payment_buy_now,
    onItemClicked: (PaymentMethodDialogData) -> Unit,
): AlertDialog {
    // Starts at 0, so the first row is preselected and confirming without a tap returns items[0];
    // items must therefore be non-empty.
    var selection = 0

    return MaterialAlertDialogBuilder(requireContext()).run {
        setTitle(R.string.payment_select_method)
        // Labels keep the list order, so each row index points straight into items.
        setSingleChoiceItems(
            items.map { it.text.resolve(context) }.toTypedArray(),
            selection,
        ) { _, index ->
            selection = index
        }
        // A null event skips tracking only; tapping the third row sets selection to 2, and confirm
        // passes items[2].
        setPositiveButton(confirmText) { _, _ ->
            confirmEvent?.let { track(it) }
            onItemClicked(items[selection])
        }
        // Cancel only tracks and never calls onItemClicked.
        setNegativeButton(R.string.common_cancel) { _, _ ->
            cancelEvent?.let { track(it) }
        }
        show()
    }
}
