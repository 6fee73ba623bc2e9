/*
 * Builds one drawer row per NavigationViewItemId at construction, keeps the rows in a map by id,
 * and routes every tap to one replaceable listener. updateItem changes a row's visibility and
 * badge afterwards.
 */
package com.dormeria.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dormeria.R
import com.dormeria.databinding.ViewNavigationDrawerBinding

/**
 * The navigation drawer's content: a header, one row per [NavigationViewItemId] and a footer.
 * Each row is tagged with its id.
 */
class DrawerNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    val binding = ViewNavigationDrawerBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * A no-op until a listener is set, so taps before that are dropped.
     */
    private var listener: (NavigationViewItemId) -> Unit = {}

    /**
     * Must follow binding, because each row is added to its items container. Rows appear in the
     * enum's declaration order.
     */
    private val items = NavigationViewItemId.entries.associateWith { id ->
        (LayoutInflater.from(context).inflate(R.layout.item_navigation_drawer, binding.itemsContainer, false) as TextView).apply {
            setText(id.title)
            tag = id
            setOnClickListener { listener(id) }
            binding.itemsContainer.addView(this)
        }
    }

    fun setNavigationItemSelectedListener(listener: (NavigationViewItemId) -> Unit) {
        this.listener = listener
    }

    /** Shows or hides an item; [showNewItems] marks it with a badge. */
    fun updateItem(id: NavigationViewItemId, visible: Boolean, showNewItems: Boolean = false) {
        items.getValue(id).apply {
            visibility = if (visible) View.VISIBLE else View.GONE
            // All four drawables are set, so any other drawable on the row is cleared and only the
            // end badge can remain.
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (showNewItems) R.drawable.ic_new_items_badge else 0, 0)
        }
    }
}
