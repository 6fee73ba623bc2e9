/*
 * Renders one hop of a ride offer as a RecyclerView row: a transport icon, a colored
 * rounded-rectangle badge and a shuffle view that is hidden on the last hop.
 */
package com.dormeria.feature.ride.creation.fragment.bottomsheetcontent

import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.api.models.ApiOfferedSolution
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.databinding.LayoutConnectionItemBinding
import com.dormeria.feature.ride.creation.domain.RideOffer

class ConnectionViewHolder(
    val binding: LayoutConnectionItemBinding,
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: RideOffer.Hop, isLast: Boolean) {
        // With no transport name, the content description is null and the badge has no spoken
        // label.
        binding.connection.contentDescription = item.transportName?.let {
            itemView.context.getString(R.string.ride_creation_accessibility_connection_content_description, it)
        }
        // The caller supplies isLast, and only the final row hides the shuffle view.
        binding.shuffle.isVisible = isLast.not()
        binding.connectionIcon.setImageResource(item.transportTypeIcon)
        // DRT icons are rotated 90 degrees, and every other mode keeps its icon as drawn.
        binding.connectionIcon.rotation = when (item.transportMode) {
            ApiOfferedSolution.Hop.TransportMode.DRT -> 90f
            else -> 0f
        }
        binding.connection.setImageDrawable(
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(ContextCompat.getColor(itemView.context, item.transportTypeColor))
                // A 4 dp radius is converted to pixels using the screen density, so 4 × 2.0 gives
                // 8 px on a density-2 screen.
                cornerRadius = (4 * itemView.resources.displayMetrics.density)
            },
        )
    }
}
