/*
 * Models a dialog as data: a title and message, or an integer layout, each with optional positive
 * and negative buttons and a dismiss event. The out variance lets a dialog with a narrower event
 * type stand in where a wider one is expected.
 */
package com.dormeria.feature.ride.creation

import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.textref.TextRef

sealed class DialogData<out Event> {
    abstract val positiveButton: Button<Event>?
    abstract val negativeButton: Button<Event>?
    abstract val dismissEvent: Event?

    data class Basic<out Event>(
        val title: TextRef? = null,
        val message: TextRef? = null,
        override val positiveButton: Button<Event>? = null,
        override val negativeButton: Button<Event>? = null,
        override val dismissEvent: Event? = null
    ) : DialogData<Event>()

    data class CustomView<out Event>(
        val layout: Int,
        override val positiveButton: Button<Event>? = null,
        override val negativeButton: Button<Event>? = null,
        override val dismissEvent: Event? = null
    ) : DialogData<Event>()

    /**
     * Always carries an analytics event, while clickEvent may be null.
     */
    data class Button<out Event>(
        val text: TextRef,
        val analyticsEvent: AnalyticsEvent,
        val clickEvent: Event? = null
    )
}
