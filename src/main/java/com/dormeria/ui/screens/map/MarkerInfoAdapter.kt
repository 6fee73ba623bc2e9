/*
 * Supplies the map's custom info windows. It inflates a fresh view per marker from the
 * MarkerInfoData kept in the marker's tag, with a background colour, title, subtitle and optional
 * time.
 */
package com.dormeria.ui.screens.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.dormeria.databinding.ViewMarkerInfoBinding
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.screens.ride.MarkerInfoData
import com.dormeria.utils.extensions.visible
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/** Draws a marker's info window from the [MarkerInfoData] in its tag; a marker without one has none. */
class MarkerInfoAdapter(private val context: Context) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View? {
        // Returning null here makes the map fall back to getInfoContents, which also returns null.
        val info = marker.tag as? MarkerInfoData ?: return null
        val binding = ViewMarkerInfoBinding.inflate(LayoutInflater.from(context))
        binding.root.setBackgroundColor(ContextCompat.getColor(context, info.backgroundColor))
        binding.titleText.text = info.title.resolve(context)
        binding.subtitleText.text = info.subtitle.resolve(context)
        // The time row is hidden when there is no time, and its text is then set to null.
        binding.timeText.visible(info.time != null)
        binding.timeText.text = info.time?.format(TimeFormatter.Style.TIME.formatter)
        return binding.root
    }

    override fun getInfoContents(marker: Marker): View? = null
}
