/*
 * Two ways to build Material snackbars. One replaces the snackbar's own content with a caller's
 * view and shows it at once. The other builds a text snackbar on a fragment's view with an
 * optional anchor, action, swipe lock and line limit, and leaves showing it to the caller.
 */
package com.dormeria.ui.widgets

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.dormeria.textref.TextRef

/**
 * Something that shows snackbars over its [rootLayout].
 */
interface SnackbarHost {
    val rootLayout: View
}

/**
 * Shows [view] as the whole content of an indefinite snackbar; the caller dismisses it.
 */
@SuppressLint("RestrictedApi")
fun SnackbarHost.showCustomSnackbar(view: View): Snackbar {
    val snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_INDEFINITE)
    (snackbar.view as ViewGroup).apply {
        // Drops the default text and action views so only the caller's view is inside; zero
        // padding lets it span the bar's full width.
        removeAllViews()
        setPadding(0, 0, 0, 0)
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    snackbar.show()
    return snackbar
}

/**
 * Makes (without showing) a snackbar with [text] on [view]; null if there is no view.
 */
fun Fragment.createSnackbar(
    text: TextRef,
    view: View? = this.view,
    anchorView: View? = null,
    duration: Int = Snackbar.LENGTH_LONG,
    dismissText: TextRef? = null,
    dismissAction: (() -> Unit)? = null,
    canSwipeToDismiss: Boolean = true,
    maxLines: Int = 2,
): Snackbar? {
    val target = view ?: return null
    val context = target.context
    return Snackbar.make(target, text.resolve(context), duration).apply {
        anchorView?.let { setAnchorView(it) }
        dismissText?.let { setAction(it.resolve(context)) { dismissAction?.invoke() } }
        if (!canSwipeToDismiss) {
            behavior = object : BaseTransientBottomBar.Behavior() {
                override fun canSwipeDismissView(child: View) = false
            }
        }
        // this.view is the snackbar's own view; a plain view here would mean the parameter, which
        // shadows it.
        this.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.maxLines = maxLines
    }
}
