/*
 * Small view helpers: visibility switches, an intent that opens a URL, and a TextWatcher that only
 * forwards the changed text.
 */
package com.dormeria.utils.extensions

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import kotlin.math.roundToInt

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** VISIBLE or GONE. */
fun View.visible(visible: Boolean) = if (visible) show() else gone()

/** VISIBLE or INVISIBLE: the view keeps its space. */
fun View.visibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/** This many density-independent pixels in pixels. */
val Int.dpi: Int get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/** Opens [url] in the app that handles it (a browser). */
fun Context.openUrl(url: String) {
    // NEW_TASK lets this start from a Context that is not an Activity, such as the application,
    // where Android would otherwise refuse the start.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** A TextWatcher that reports each changed text. */
class TextListener(private val onChanged: (CharSequence) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
    /**
     * Fires on every edit, before afterTextChanged, with the whole current text; the other two
     * callbacks do nothing.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = onChanged(s)
    override fun afterTextChanged(s: Editable) = Unit
}
