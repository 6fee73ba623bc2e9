package com.dormeria.lib.tracking.event

private const val REGULAR_EVENT_NAME_MAX_LENGTH = 38L

/**
 * Because this is sealed, the when in Event has to handle every subtype without an else.
 */
sealed interface AnalyticsEvent

/**
 * A tap or other action; Event sends its name with the "A_" prefix.
 */
open class AnalyticsRegularEvent(val name: String) : AnalyticsEvent

/**
 * A screen the user sees; Event sends its name as it is.
 */
open class AnalyticsScreenEvent(val name: String) : AnalyticsEvent
