/*
 * Sink for tracked events and user properties, implemented by the Firebase and logging
 * destinations.
 */
package com.dormeria.lib.tracking.destination

import com.dormeria.lib.tracking.event.Event
import com.dormeria.lib.tracking.userproperty.UserProperty

internal interface TrackingDestination {

    fun track(event: Event)

    fun track(userProperty: UserProperty)
}
