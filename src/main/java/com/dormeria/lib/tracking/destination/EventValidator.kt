/*
 * Checks events and user properties before sending; false means the item should be dropped.
 */
package com.dormeria.lib.tracking.destination

import com.dormeria.lib.tracking.event.Event
import com.dormeria.lib.tracking.userproperty.UserProperty

internal interface EventValidator {

    fun validate(event: Event): Boolean

    fun validate(userProperty: UserProperty): Boolean
}
