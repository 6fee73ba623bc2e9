/*
 * Decides whether the app asks Play services to update the security provider. Enabled is a
 * process-wide object: checkForUpdates records the activity and starts an asynchronous install. On
 * a user-resolvable failure it shows Play services' error dialog once, and retry clears that guard
 * and checks again with the remembered activity.
 */
package com.dormeria.ui.screens.strategies

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import java.lang.ref.WeakReference

sealed class GoogleProviderUpdateStrategy {

    abstract fun checkForUpdates(activity: Activity)

    abstract fun retry()

    /**
     * Keeps the device's security provider up to date through Play services; when that needs the
     * user, Play services' own dialog asks, and the activity calls retry with its result.
     */
    object Enabled : GoogleProviderUpdateStrategy() {

        // Held weakly so this singleton does not keep a finished activity alive; retry does
        // nothing once the activity is gone.
        private var activity = WeakReference<Activity>(null)
        // Stops repeated checks from showing more dialogs until retry is called.
        private var resolutionShown = false

        override fun checkForUpdates(activity: Activity) {
            this.activity = WeakReference(activity)
            if (resolutionShown) return
            ProviderInstaller.installIfNeededAsync(activity, object : ProviderInstaller.ProviderInstallListener {
                override fun onProviderInstalled() = Unit

                override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
                    val availability = GoogleApiAvailability.getInstance()
                    if (availability.isUserResolvableError(errorCode)) {
                        resolutionShown = true
                        availability.showErrorDialogFragment(activity, errorCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                    }
                }
            })
        }

        override fun retry() {
            resolutionShown = false
            activity.get()?.let(::checkForUpdates)
        }

        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 509
    }
}
