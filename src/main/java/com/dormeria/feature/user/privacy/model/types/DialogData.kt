/*
 * Holds the texts of a two-button dialog. Each button pairs its title with an analytics event and,
 * optionally, an Event.
 */
package com.dormeria.feature.user.privacy.model.types

import com.dormeria.feature.user.privacy.model.Event
import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.textref.TextRef

data class DialogData(
    val title: TextRef,
    val message: TextRef,
    val positiveButton: Button,
    val negativeButton: Button,
) {
    data class Button(
        val title: TextRef,
        val analyticsEvent: AnalyticsEvent,
        val event: Event? = null,
    )
}
