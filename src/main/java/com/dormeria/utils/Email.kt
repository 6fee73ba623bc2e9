package com.dormeria.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.dormeria.textref.TextRef

/** Opens the user's email app with a draft to [emailAddress]; without one, [exceptionHandler] gets the error. */
fun sendEmail(
    from: Fragment,
    emailAddress: TextRef,
    subject: TextRef,
    titleText: TextRef,
    exceptionHandler: (Exception) -> Unit,
) {
    val context = from.requireContext()
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
        putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress.resolve(context)))
        putExtra(Intent.EXTRA_SUBJECT, subject.resolve(context))
    }
    try {
        if (intent.resolveActivity(context.packageManager) == null) throw ActivityNotFoundException("No email app")
        from.startActivity(Intent.createChooser(intent, titleText.resolve(context)))
    } catch (e: ActivityNotFoundException) {
        exceptionHandler(e)
    }
}
