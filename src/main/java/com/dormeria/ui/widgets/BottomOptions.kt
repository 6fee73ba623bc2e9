/*
 * A small builder for a bottom sheet menu: option and action blocks fill OptionBuilder and
 * ActionBuilder, and build turns them into one vertical list of text rows in a BottomSheetDialog.
 * Options keep their call order, and the single action row always comes last. The Fragment
 * extensions build with requireContext, so the fragment must be attached.
 */
package com.dormeria.ui.widgets

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dormeria.R
import com.dormeria.textref.TextRef

/** One row of a bottom options sheet. */
class OptionBuilder internal constructor() {
    internal var text: TextRef? = null
    /**
     * 0 means no icon, because the value goes straight to the compound drawable call.
     */
    internal var iconId: Int = 0
    internal var onClick: () -> Unit = {}

    fun setText(text: String) = setText(TextRef.string(text))

    fun setText(text: TextRef) {
        this.text = text
    }

    fun setTextId(@StringRes id: Int) = setText(TextRef.stringRes(id))

    fun setIconId(@DrawableRes id: Int) {
        iconId = id
    }

    fun setOnClick(onClick: () -> Unit) {
        this.onClick = onClick
    }
}

/** The sheet's closing row, after the options. */
class ActionBuilder internal constructor() {
    internal var text: TextRef? = null
    internal var onClick: () -> Unit = {}

    fun setText(text: TextRef) {
        this.text = text
    }

    fun setOnClick(onClick: () -> Unit) {
        this.onClick = onClick
    }
}

/** A bottom sheet of options; a tap on a row closes the sheet and runs the row's handler. */
class BottomOptionsBuilder internal constructor() {
    internal val options = mutableListOf<OptionBuilder>()
    internal var action: ActionBuilder? = null

    fun option(block: OptionBuilder.() -> Unit) {
        options += OptionBuilder().apply(block)
    }

    fun action(block: ActionBuilder.() -> Unit) {
        // Calling action twice keeps only the last block, whereas option calls accumulate.
        action = ActionBuilder().apply(block)
    }

    internal fun build(context: Context): Dialog {
        val dialog = BottomSheetDialog(context)
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        fun row(text: TextRef, iconId: Int, onClick: () -> Unit) {
            list.addView(TextView(context).apply {
                this.text = text.resolve(context)
                gravity = Gravity.CENTER_VERTICAL
                // Sizes are converted from dp: at density 2.0 a row is at least 112 px tall, with
                // 32 px side padding and icon gap.
                minHeight = (56 * resources.displayMetrics.density).toInt()
                val padding = (16 * resources.displayMetrics.density).toInt()
                setPadding(padding, 0, padding, 0)
                compoundDrawablePadding = padding
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0)
                setOnClickListener {
                    // Dismissing first means the sheet closes on every tap, whatever the handler
                    // then does.
                    dialog.dismiss()
                    onClick()
                }
            })
        }
        // An option without text shows an empty row.
        options.forEach { row(it.text ?: TextRef.string(""), it.iconId, it.onClick) }
        // The action row never has an icon and falls back to the common close text.
        action?.let { row(it.text ?: TextRef.stringRes(R.string.common_close), 0, it.onClick) }
        dialog.setContentView(list)
        return dialog
    }
}

fun Fragment.createBottomOptions(block: BottomOptionsBuilder.() -> Unit): Dialog =
    BottomOptionsBuilder().apply(block).build(requireContext())

fun Fragment.showBottomOptions(block: BottomOptionsBuilder.() -> Unit) = createBottomOptions(block).show()
