@file:JvmName("PersonalDiscountFragmentKt")

package com.dormeria.feature.personal.discounts

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.lib.tracking.event.Payment
import com.dormeria.lib.tracking.track

internal fun Fragment.showItemConfirmationDialog(
    items: List<PaymentMethodDialogData>,
    confirmEvent: AnalyticsEvent? = Payment.Passes.DialogConfirmCtaTap,
    cancelEvent: AnalyticsEvent? = Payment.Passes.DialogCancelCtaTap,
    @StringRes confirmText: Int = R.string.payment_buy_now,
    onItemClicked: (PaymentMethodDialogData) -> Unit,
): AlertDialog {
    // This starts at 0 to match the preselected item, so confirming without a tap buys the first
    // item. An empty list makes the confirm tap throw.
    var selection = 0

    return MaterialAlertDialogBuilder(requireContext()).run {
        setTitle(R.string.payment_select_method)
        setSingleChoiceItems(
            items.map { it.text.resolve(context) }.toTypedArray(),
            selection,
        ) { _, index ->
            selection = index
        }
        setPositiveButton(confirmText) { _, _ ->
            confirmEvent?.let { track(it) }
            onItemClicked(items[selection])
        }
        setNegativeButton(R.string.common_cancel) { _, _ ->
            cancelEvent?.let { track(it) }
        }
        show()
    }
}
