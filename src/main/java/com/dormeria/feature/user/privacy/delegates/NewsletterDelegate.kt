package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.R
import com.dormeria.feature.user.privacy.model.Event
import com.dormeria.feature.user.privacy.model.types.DialogData
import com.dormeria.lib.tracking.event.Dialog
import com.dormeria.textref.TextRef

/**
 * Primary button sends a tracking event and also raises Event.GotoAccount. Cancel carries only its
 * tracking event, so it raises no internal event.
 */
private fun emailRequiredDialog() = DialogData(
    title = TextRef.stringRes(R.string.privacy_newsletter),
    message = TextRef.stringRes(R.string.privacy_email_required_for_newsletter),
    positiveButton = DialogData.Button(
        title = TextRef.stringRes(R.string.privacy_goto_account),
        analyticsEvent = Dialog.PermissionNewsletter.GoCtaTap,
        event = Event.GotoAccount
    ),
    negativeButton = DialogData.Button(
        title = TextRef.stringRes(R.string.common_cancel),
        analyticsEvent = Dialog.PermissionNewsletter.CancelCtaTap,
    ),
)
