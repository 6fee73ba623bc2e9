package com.dormeria.ui.widgets.itinerary

import androidx.annotation.DrawableRes

/** One stop of a ride's itinerary: the place, its time (or walk), and the lines that stop there. */
data class ItineraryItem(
    val title: CharSequence,
    val subtitle: CharSequence,
    @DrawableRes val lineIcons: List<Int>? = null,
)
