/*
 * Builds an AlertDialog with a single EditText and shows it at once, returning the dialog so the
 * caller can dismiss it.
 */
package com.dormeria.ui.widgets

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dormeria.R
import com.dormeria.textref.TextRef

/**
 * Asks for a text: [saveMessage] above an input showing [inputHint]. The [neutralButtonMessage]
 * button hands the typed text to [listenerCallback]; cancelling calls [discardCallback].
 */
fun Context.showGenericInputTextDialog(
    title: TextRef,
    inputHint: TextRef,
    saveMessage: TextRef,
    listenerCallback: (String) -> Unit,
    discardCallback: () -> Unit,
    neutralButtonMessage: TextRef,
): AlertDialog {
    val input = EditText(this).apply { hint = inputHint.resolve(context) }
    // The neutral button passes the text as typed, even when empty. The negative button and a
    // cancel both call discardCallback. Button taps dismiss rather than cancel, so discardCallback
    // runs once per close.
    return AlertDialog.Builder(this)
        .setTitle(title.resolve(this))
        .setMessage(saveMessage.resolve(this))
        .setView(input)
        .setNeutralButton(neutralButtonMessage.resolve(this)) { _, _ -> listenerCallback(input.text.toString()) }
        .setNegativeButton(R.string.common_cancel) { _, _ -> discardCallback() }
        .setOnCancelListener { discardCallback() }
        .show()
}
