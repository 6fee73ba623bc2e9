/*
 * Builds a mailto send intent with the address, the subject and an optional body, checks that some
 * app can take it, and starts it through a chooser; a missing email app goes to exceptionHandler
 * instead of being thrown.
 */
package com.dormeria.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.dormeria.textref.TextRef

/**
 * Opens the user's email app with a draft to [emailAddress], with [body] as its text where given;
 * without one, [exceptionHandler] gets the error.
 */
fun sendEmail(
    from: Fragment,
    emailAddress: TextRef,
    subject: TextRef,
    body: TextRef? = null,
    titleText: TextRef,
    exceptionHandler: (Exception) -> Unit,
) {
    // requireContext throws when the fragment is not attached, and that is outside the catch.
    val context = from.requireContext()
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
        putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress.resolve(context)))
        putExtra(Intent.EXTRA_SUBJECT, subject.resolve(context))
        body?.let { putExtra(Intent.EXTRA_TEXT, it.resolve(context)) }
    }
    try {
        // Throwing here sends the no-app case through the same catch as a failed start.
        if (intent.resolveActivity(context.packageManager) == null) throw ActivityNotFoundException("No email app")
        from.startActivity(Intent.createChooser(intent, titleText.resolve(context)))
    } catch (e: ActivityNotFoundException) {
        exceptionHandler(e)
    }
}
