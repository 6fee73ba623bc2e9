package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import android.net.Uri
import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.textref.TextRef

/** Why the server cancelled a ride, where public transport offers the trip instead, and what to count. */
data class CancellationNote(
    val text: TextRef?,
    val uri: Uri?,
    val event: AnalyticsEvent,
)
