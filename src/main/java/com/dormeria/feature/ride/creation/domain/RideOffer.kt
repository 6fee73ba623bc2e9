/*
 * Holds display texts, an optional analytics event and the hops of one offered ride solution.
 */
package com.dormeria.feature.ride.creation.domain

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.dormeria.api.models.ApiOfferedSolution
import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.textref.TextRef

data class RideOffer(
    val id: String,
    val startTimeText: TextRef,
    val fareText: TextRef,
    val changeNumText: TextRef,
    val durationText: TextRef,
    val walkDurationText: TextRef,
    val hops: List<Hop>,
    val trackEvent: AnalyticsEvent?
) {
    /**
     * One leg of the solution: transport mode, duration, optional name, and Android resource ids
     * for its icon and colour.
     */
    data class Hop(
        val transportMode: ApiOfferedSolution.Hop.TransportMode,
        val duration: Int,
        val transportName: String?,
        @DrawableRes val transportTypeIcon: Int,
        @ColorRes val transportTypeColor: Int
    )
}
