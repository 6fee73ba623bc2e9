package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.R
import com.dormeria.feature.user.privacy.model.Event
import com.dormeria.feature.user.privacy.model.types.DialogData
import com.dormeria.lib.tracking.event.Dialog
import com.dormeria.textref.TextRef

/**
 * Primary button tracks GoCtaTap and raises Event.GotoAccount. Cancel only tracks CancelCtaTap and
 * raises no internal event.
 */
private fun emailRequiredDialog() = DialogData(
    title = TextRef.stringRes(R.string.privacy_payment_receipts),
    message = TextRef.stringRes(R.string.privacy_email_required_for_receipts),
    positiveButton = DialogData.Button(
        title = TextRef.stringRes(R.string.privacy_goto_account),
        analyticsEvent = Dialog.PermissionReceipt.GoCtaTap,
        event = Event.GotoAccount
    ),
    negativeButton = DialogData.Button(
        title = TextRef.stringRes(R.string.common_cancel),
        analyticsEvent = Dialog.PermissionReceipt.CancelCtaTap,
    ),
)
