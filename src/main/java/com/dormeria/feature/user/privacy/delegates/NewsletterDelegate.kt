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
    content = TextRef.stringRes(R.string.privacy_email_required_for_newsletter),
    primaryButton = DialogData.Button(
        label = TextRef.stringRes(R.string.privacy_goto_account),
        clickEvent = Dialog.PermissionNewsletter.GoCtaTap,
        internalEvent = Event.GotoAccount
    ),
    secondaryButton = DialogData.Button(
        label = TextRef.stringRes(R.string.common_cancel),
        clickEvent = Dialog.PermissionNewsletter.CancelCtaTap,
    ),
)
