/*
 * A settings row that reports what the user asks for without flipping its switch, so the switch
 * shows only what the caller last passed to setChecked. Taps on the row and on the switch both end
 * in the switch's click listener. setProgressVisible shows the indicator and blocks further taps
 * until it is hidden again.
 */
package com.dormeria.feature.user.privacy.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.dormeria.utils.extensions.dpi
import com.dormeria.utils.extensions.visible

/**
 * A settings row: its label (android:text), a progress indicator and a switch. The listener hears
 * only the user's taps; setChecked changes the switch silently.
 */
class SettingsSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val progress = ProgressBar(context)
    val switch = SwitchCompat(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(16.dpi, 8.dpi, 16.dpi, 16.dpi)
        // Reads android:text from the layout; recycle hands the pooled TypedArray back, and
        // without the attribute the label stays empty.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            label.text = getText(0)
            recycle()
        }
        // Zero width with weight 1 gives the label all leftover space, keeping the indicator and
        // switch at the end.
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(progress, LayoutParams(24.dpi, 24.dpi))
        addView(switch, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        progress.visible(false)
        setOnClickListener { switch.performClick() }
    }

    fun setChecked(checked: Boolean) {
        switch.isChecked = checked
    }

    fun setProgressVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the 24dp slot, so the switch does not shift when the
        // indicator appears.
        progress.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        switch.isEnabled = !visible
    }

    /** The tap's wish goes to [listener]; the switch itself shows only what setChecked gives it. */
    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        // The switch has already toggled itself when this runs, so it is flipped back and the
        // toggled value goes out: off, tapped, briefly on, back off, then listener(true).
        switch.setOnClickListener { switch.isChecked = !switch.isChecked; listener(!switch.isChecked) }
    }
}
