/*
 * Keeps a single Passenger as JSON in private preferences: save overwrites it, and get reads it
 * back or gives null. As a singleton it builds its preferences and Moshi adapter only once.
 */
package com.dormeria.feature.ride.creation.actions.util

import android.content.Context
import com.dormeria.domain.ride.models.Passenger
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import javax.inject.Inject
import javax.inject.Singleton

/** The passenger the user booked as last, kept on the device for the next ride. */
@Singleton
class PassengerRepository @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("passenger", Context.MODE_PRIVATE)
    /**
     * KotlinJsonAdapterFactory is added last, so Moshi's built-in adapters take precedence and
     * reflection handles Passenger.
     */
    private val adapter = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build().adapter(Passenger::class.java)

    /**
     * No stored entry gives null. Unreadable JSON is logged and also gives null, while the stored
     * string stays in place.
     */
    fun get(): Passenger? = preferences.getString(KEY, null)?.let { json ->
        try {
            adapter.fromJson(json)
        } catch (e: Exception) {
            if (Logger.isLoggable(Severity.ERROR)) Logger.logError(this, "Stored passenger unreadable", e)
            null
        }
    }

    /**
     * apply writes in the background, but a get right after already sees the new value.
     */
    fun save(passenger: Passenger) = preferences.edit().putString(KEY, adapter.toJson(passenger)).apply()

    private companion object {
        const val KEY = "passenger"
    }
}
