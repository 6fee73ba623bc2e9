/*
 * Shows a centered title text over an opaque themed background, with the title passed as a
 * Parcelable TextRef in the arguments.
 */
package com.dormeria.ui.navigation

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.dormeria.textref.TextRef

/**
 * Stands for a screen that is not part of this build: shows the destination's title.
 */
class PlaceholderFragment : Fragment() {
    /**
     * Non-null only for fragments built by newInstance; others throw here.
     */
    val title: TextRef get() = requireArguments().getParcelable(ARG_TITLE)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = title.resolve(context)
            gravity = Gravity.CENTER
            // Clickable, so touches stop here and don't reach a screen added beneath it.
            isClickable = true
            val background = TypedValue()
            // If the theme lacks colorBackground, no background is set.
            if (context.theme.resolveAttribute(android.R.attr.colorBackground, background, true)) {
                setBackgroundColor(background.data)
            }
        }

    companion object {
        private const val ARG_TITLE = "title"

        fun newInstance(title: TextRef) = PlaceholderFragment().apply { arguments = bundleOf(ARG_TITLE to title) }
    }
}
