/*
 * Top-level entry points that wrap an analytics event or user property and hand it to the
 * destination fetched from TrackingComponent's provider on every call; the cast to
 * TrackingDestination throws ClassCastException if that object is not one.
 */
package com.dormeria.lib.tracking

import com.dormeria.lib.tracking.destination.TrackingDestination
import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.lib.tracking.event.Event
import com.dormeria.lib.tracking.userproperty.AnalyticsUserProperty
import com.dormeria.lib.tracking.userproperty.UserProperty

fun track(
    event: AnalyticsEvent,
    data: Map<String, Any> = emptyMap(),
) {
    (TrackingComponent.instance.trackingProvider().destination.get() as TrackingDestination).track(Event(event, data))
}

/** track(event), called on the event. */
fun AnalyticsEvent.track() = track(this)

fun track(userProperty: AnalyticsUserProperty) {
    (TrackingComponent.instance.trackingProvider().destination.get() as TrackingDestination).track(UserProperty(userProperty))
}
