package com.dormeria.ui.screens.ride

import androidx.annotation.ColorRes
import com.dormeria.textref.TextRef
import java.time.Instant

/** What a marker's info window tells: a title, the address, the time, in the marker's colour. */
data class MarkerInfoData(
    val title: TextRef,
    val subtitle: TextRef,
    @ColorRes val backgroundColor: Int,
    val time: Instant?,
    val markerType: MarkerType,
)

/** The markers a ride's map shows. */
enum class MarkerType { ORIGIN, DESTINATION, PICKUP, DROPOFF, MY_LOCATION, VEHICLE }
