package com.dormeria.ui.screens.ride

import androidx.annotation.ColorRes
import com.dormeria.textref.TextRef
import java.time.ZonedDateTime

/** The markers a ride map can show. */
enum class MarkerType { ORIGIN, DESTINATION, PICKUP, DROPOFF, MY_LOCATION, VEHICLE }

/** What a marker's info window tells: a title, the place, and the time the ride is there, if known, in the ride's zone. */
data class MarkerInfoData(
    val title: TextRef,
    val subtitle: TextRef,
    @ColorRes val backgroundColor: Int,
    val time: ZonedDateTime?,
    val type: MarkerType,
)
