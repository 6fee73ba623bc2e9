package com.dormeria.lib.tracking.event

private const val REGULAR_EVENT_NAME_MAX_LENGTH = 38L

/**
 * Because this is sealed, the when in Event has to handle every subtype without an else.
 */
sealed interface AnalyticsEvent
