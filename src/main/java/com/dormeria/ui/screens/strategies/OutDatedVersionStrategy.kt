/*
 * Chooses how the app reacts when told this version is outdated. Enabled shows a blocking dialog
 * naming the supported version; Disabled does nothing.
 */
package com.dormeria.ui.screens.strategies

import android.app.Activity
import com.dormeria.R
import com.dormeria.utils.extensions.openUrl
import com.google.android.material.dialog.MaterialAlertDialogBuilder

sealed class OutDatedVersionStrategy {

    abstract fun showAppVersionOutdatedDialog(activity: Activity, store: String, supportedVersion: String)

    /** This version is no longer served: the only way on is the store. */
    object Enabled : OutDatedVersionStrategy() {
        override fun showAppVersionOutdatedDialog(activity: Activity, store: String, supportedVersion: String) {
            // The dialog is not cancelable and has only one button, so neither back nor an outside
            // tap closes it. The button opens the store link.
            MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.app_version_outdated_title)
                .setMessage(activity.getString(R.string.app_version_outdated_message, supportedVersion))
                .setCancelable(false)
                .setPositiveButton(R.string.app_version_outdated_update) { _, _ -> activity.openUrl(store) }
                .show()
        }
    }

    object Disabled : OutDatedVersionStrategy() {
        override fun showAppVersionOutdatedDialog(activity: Activity, store: String, supportedVersion: String) = Unit
    }
}
