/*
 * Counts the settings tap, then opens the system's notification settings for this app's package.
 */
package com.dormeria.feature.user.privacy

import android.content.Intent
import android.provider.Settings
import android.view.View
import com.dormeria.lib.tracking.event.Account
import com.dormeria.lib.tracking.track

/**
 * Opens the system settings of this app's notifications.
 */
class GoToAppNotificationsClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        track(Account.Permission.SettingsCtaTap)
        val context = view.context
        // The view's context may not be an activity, and starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
