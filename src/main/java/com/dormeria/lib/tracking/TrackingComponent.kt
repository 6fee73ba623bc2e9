/*
 * Decides where tracking events go and keeps that choice on the device. TrackingProvider restores
 * the stored flag at construction and swaps the destination atomically when the flag changes, so
 * track() calls on any thread read one whole destination. TrackingComponent hands the singleton to
 * code outside injection.
 */
package com.dormeria.lib.tracking

import android.content.Context
import com.dormeria.lib.tracking.destination.FirebaseEventValidator
import com.dormeria.lib.tracking.destination.FirebaseTrackingDestination
import com.dormeria.lib.tracking.destination.LoggingTrackingDestination
import com.dormeria.BaseComponent
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton

interface TrackingComponent {

    fun trackingProvider(): TrackingProvider

    companion object {
        val instance: TrackingComponent get() = BaseComponent.instance
    }
}

/**
 * Holds the destination that track() sends to: Firebase once the user agreed to tracking, the
 * debug log only otherwise. The choice is kept on the device, so that the next start follows it
 * at once. Typed Any, since the destinations are internal to this module.
 */
@Singleton
class TrackingProvider @Inject constructor(private val context: Context) {
    private val preferences = context.getSharedPreferences("tracking", Context.MODE_PRIVATE)

    /**
     * Starts at the logging destination; the init block replaces it only if the stored flag is
     * true.
     */
    val destination = AtomicReference<Any>(LoggingTrackingDestination)

    init {
        follow(preferences.getBoolean(KEY_GRANTED, false))
    }

    /** Keeps the user's tracking choice; later events go where it says. */
    fun setTrackingGranted(granted: Boolean) {
        preferences.edit().putBoolean(KEY_GRANTED, granted).apply()
        follow(granted)
    }

    /**
     * Builds a new Firebase destination each time granted is true; false always restores the
     * shared logging destination.
     */
    private fun follow(granted: Boolean) = destination.set(
        if (granted) FirebaseTrackingDestination(FirebaseAnalytics.getInstance(context), FirebaseEventValidator()) else LoggingTrackingDestination
    )

    private companion object {
        const val KEY_GRANTED = "granted"
    }
}
