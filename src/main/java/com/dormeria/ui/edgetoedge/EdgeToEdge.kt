/*
 * Records per-view inset rules and applies them on build: system bar fitting is turned off and
 * each view gets a padding listener.
 */
package com.dormeria.ui.edgetoedge

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import kotlin.math.roundToInt

/** The window edge whose system bar inset a view takes as padding. */
enum class Edge { Top, Bottom }

/**
 * Lets views take the system bars' insets once the content is drawn behind them. Each [fit]
 * block configures its view; a block may also return an [Edge] to pad, or [Mode.Content] for a
 * view that is the whole content and takes both bars' insets.
 */
class EdgeToEdge(private val window: Window) {
    private val handlers = mutableListOf<InsetsHandler>()

    enum class Mode { Content }

    /**
     * The block's return value adds rules: Edge.Top or Edge.Bottom pads that edge, Mode.Content
     * pads both, and any other value adds nothing beyond what the block itself set.
     */
    fun fit(view: View, insetsHandler: InsetsHandler.() -> Any? = { fitPadding() }) {
        val handler = InsetsHandler(view)
        when (handler.insetsHandler()) {
            Edge.Top -> handler.paddingTop()
            Edge.Bottom -> handler.paddingBottom()
            Mode.Content -> handler.fitPadding()
        }
        handlers += handler
    }

    fun build() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        handlers.forEach { it.install() }
    }
}

/**
 * Says which insets one view takes; it keeps the view's own padding and adds the insets to it.
 */
class InsetsHandler internal constructor(private val view: View) {
    private var top = false
    private var bottom = false
    private var extraBottomWhenInset = 0

    /**
     * Converts dp to pixels by the display density, e.g. 16.dp at density 2.5 gives 40.
     */
    val Int.dp: Int get() = (this * view.resources.displayMetrics.density).roundToInt()

    fun fitPadding() {
        top = true
        bottom = true
    }

    fun paddingTop() {
        top = true
    }

    fun paddingBottom() {
        bottom = true
    }

    /** Bottom padding: the inset, plus [bottomWhenInsetGiven] when the inset is not zero. */
    fun updateMarginPadding(bottomWhenInsetGiven: Int = 0) {
        bottom = true
        extraBottomWhenInset = bottomWhenInsetGiven
    }

    internal fun install() {
        // Captured once, so each new insets dispatch adds to the view's own padding instead of to
        // the last result.
        val initialTop = view.paddingTop
        val initialBottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Bottom padding grows only while the bar inset is above zero: with an inset of 48 and
            // 16 extra, bottom is initial plus 64; with an inset of 0 it stays initial.
            v.updatePadding(
                top = initialTop + if (top) bars.top else 0,
                bottom = initialBottom + if (bottom && bars.bottom > 0) bars.bottom + extraBottomWhenInset else 0
            )
            // The insets are returned unconsumed, so other views still receive them.
            insets
        }
        // Asks for a new dispatch so the listener runs even if insets were already delivered.
        ViewCompat.requestApplyInsets(view)
    }
}

fun Window.edgeToEdge(block: EdgeToEdge.() -> Unit) = EdgeToEdge(this).apply(block).build()

/** Draws the activity's content behind transparent system bars. */
@Suppress("DEPRECATION")
fun Activity.enableEdgeToEdgeContent() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}
