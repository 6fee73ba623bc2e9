/*
 * Sends validated events and user properties to Firebase Analytics, logging and dropping any that
 * the injected EventValidator rejects. Screen events become a SCREEN_VIEW event carrying only the
 * name; other events are logged under their own name with their data as a Bundle.
 */
package com.dormeria.lib.tracking.destination

import androidx.core.os.bundleOf

import com.google.firebase.analytics.FirebaseAnalytics
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.tracking.event.Event
import com.dormeria.lib.tracking.userproperty.UserProperty

internal class FirebaseTrackingDestination(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val eventValidator: EventValidator,
) : TrackingDestination {

    override fun track(event: Event) {
        if (eventValidator.validate(event)) {
            if (Logger.isLoggable(Severity.DEBUG)) Logger.logDebug(this, "Sending tracked Event to Firebase: ${event.name}")
            if (event.isScreen) {
                trackScreen(event)
            } else {
                trackRegular(event)
            }
        } else if (Logger.isLoggable(Severity.WARN)) {
            Logger.logWarn(this, "Skipping invalid Tracking Event: ${event.name}", null)
        }
    }

    private fun trackRegular(event: Event) {
        firebaseAnalytics.logEvent(
            event.name,
            when {
                // Empty data sends a null Bundle rather than an empty one.
                event.data.isEmpty() -> {
                    null
                }
                else -> {
                    // Each map entry becomes a key-value pair for bundleOf, which throws
                    // IllegalArgumentException for a value type a Bundle cannot hold.
                    bundleOf(*event.data.toList().toTypedArray())
                }
            },
        )
    }

    /**
     * The event's data map is not sent for screens.
     */
    private fun trackScreen(event: Event) {
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(
                FirebaseAnalytics.Param.SCREEN_NAME to event.name,
            ),
        )
    }

    override fun track(userProperty: UserProperty) {
        if (eventValidator.validate(userProperty)) {
            if (Logger.isLoggable(Severity.DEBUG)) Logger.logDebug(this, "Sending tracked User Property to Firebase: ${userProperty.name}")
            // User properties have no screen branch; name and value go straight to
            // setUserProperty.
            firebaseAnalytics.setUserProperty(userProperty.name, userProperty.value)
        } else if (Logger.isLoggable(Severity.WARN)) {
            Logger.logWarn(this, "Skipping invalid Tracking User Property: ${userProperty.name}", null)
        }
    }
}
