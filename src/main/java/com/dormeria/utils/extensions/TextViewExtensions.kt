/*
 * Wraps EditText and TextView listener setup in Kotlin lambdas and sets text from TextRef values,
 * showing or hiding the view to match.
 */
package com.dormeria.utils.extensions

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.dormeria.textref.TextRef
import se.gustavkarlsson.koptional.Optional

internal fun EditText.onTextChanged(listener: (CharSequence) -> Unit) {
    this.addTextChangedListener(TextListener(listener))
}

internal fun EditText.setOnDoneListener(listener: (TextView) -> Boolean) {
    setOnEditorActionListener { view, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The listener's result is returned as whether the Done action was consumed; other
            // actions return false to keep default handling.
            listener(view)
        } else {
            false
        }
    }
}

/**
 * Set the text of a [TextView] with a [TextRef].
 */
internal fun TextView.setText(textRef: TextRef?) {
    text = textRef?.resolve(context)
}

/**
 * Visibility is only written when it differs from the target state.
 */
fun TextView.setTextAndVisibility(textRef: Optional<TextRef>) {
    textRef.ifPresent {
        text = it.resolve(context)
        if (visibility != View.VISIBLE) show()
    }.ifAbsent {
        text = null
        if (visibility != View.GONE) gone()
    }
}

internal fun TextInputEditText.setOnClearListener(onClicked: (EditText) -> Unit) {
    // A release at or past width minus totalPaddingEnd counts as a clear tap, e.g. width 300 and
    // padding 48 gives x ≥ 252; true consumes it.
    setOnTouchListener { v, event ->
        if (v is EditText && !(event.x < v.width - v.totalPaddingEnd) && event.action == MotionEvent.ACTION_UP) {
            // Handle cross icon click
            onClicked(this)
            true
        } else {
            false
        }
    }
}
