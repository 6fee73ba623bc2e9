/*
 * Wraps an AnalyticsEvent with optional data, prefixing regular event names with "A_" and flagging
 * screen events.
 */
package com.dormeria.lib.tracking.event

const val NAME_MIN_LENGTH = 1L

class Event(
    analyticsEvent: AnalyticsEvent,
    val data: Map<String, Any> = emptyMap(),
) {
    val name: String
    val isScreen = analyticsEvent is AnalyticsScreenEvent

    init {
        // No else branch is needed because AnalyticsEvent is sealed.
        name = when (analyticsEvent) {
            is AnalyticsScreenEvent -> analyticsEvent.name
            is AnalyticsRegularEvent -> "A_${analyticsEvent.name}"
        }
    }
}
