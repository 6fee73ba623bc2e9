/*
 * Tracking destination that sends nothing anywhere: each event name, or user property name=value
 * pair, is only written to the log at DEBUG level, and dropped silently when DEBUG is off.
 */
package com.dormeria.lib.tracking.destination

import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.tracking.event.Event
import com.dormeria.lib.tracking.userproperty.UserProperty

internal object LoggingTrackingDestination : TrackingDestination {

    override fun track(event: Event) {
        if (Logger.isLoggable(Severity.DEBUG)) Logger.logDebug(this, "Not Tracking: ${event.name}")
    }

    override fun track(userProperty: UserProperty) {
        if (Logger.isLoggable(Severity.DEBUG)) Logger.logDebug(this, "Not Tracking: ${userProperty.name}=${userProperty.value}")
    }
}
