/*
 * Remembers dismissals at two levels: an in-memory set for the running process, and a preferences
 * flag per notification id for dismissals that last.
 */
package com.dormeria.lib.notifications

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The notifications the user dismissed: for good, or until the next app start for those shown on
 * every app start.
 */
@Singleton
class DismissedNotificationsRepository @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("dismissed_notifications", Context.MODE_PRIVATE)
    /**
     * Lives only as long as the process. A notification shown on every app start is recorded here
     * alone, so it shows again after a restart.
     */
    private val dismissedThisAppStart = mutableSetOf<String>()

    /**
     * Either store is enough to count as dismissed; a missing preference reads as false.
     */
    fun isDismissed(notification: Notification) =
        notification.id in dismissedThisAppStart || preferences.getBoolean(notification.id, false)

    fun dismiss(notification: Notification) {
        dismissedThisAppStart += notification.id
        if (!notification.showOnEveryAppStart) preferences.edit().putBoolean(notification.id, true).apply()
    }
}
