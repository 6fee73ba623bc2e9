/*
 * Builds a vertical, horizontally centred column of a spinner, a status text and a cancel button,
 * in that order. The text is resolved from a TextRef on each setText call, and the button starts
 * visible, with its click handling set by the owner.
 */
package com.dormeria.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dormeria.R
import com.dormeria.textref.TextRef
import com.dormeria.utils.extensions.visible

/** A spinner with what is going on and, while that can still be stopped, a cancel button. */
class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val textView = TextView(context)
    /**
     * Visible until setCancelVisible(false), which makes it GONE so the column shrinks.
     */
    private val cancelButton = Button(context).apply { setText(R.string.common_cancel) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(ProgressBar(context))
        addView(textView)
        addView(cancelButton)
    }

    fun setText(text: TextRef) {
        textView.text = text.resolve(context)
    }

    fun setCancelVisible(visible: Boolean) = cancelButton.visible(visible)

    fun setOnCancelClicked(onClick: () -> Unit) = cancelButton.setOnClickListener { onClick() }
}
