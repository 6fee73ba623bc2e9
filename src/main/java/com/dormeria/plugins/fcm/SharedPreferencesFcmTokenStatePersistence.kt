/*
 * Stores the registration state as one string in a private preferences file.
 */
package com.dormeria.plugins.fcm

import android.content.Context
import javax.inject.Inject

/**
 * Keeps the last registration state across app starts; a state never stored reads as
 * NotRegistered(INVALID).
 */
class SharedPreferencesFcmTokenStatePersistence @Inject constructor(context: Context) : FcmTokenStatePersistence {

    private val preferences = context.getSharedPreferences("fcm_token", Context.MODE_PRIVATE)

    /**
     * REGISTERED maps back to Registered; any other stored string is a Reason name read by
     * valueOf.
     */
    override fun read(): State = when (val stored = preferences.getString(KEY_STATE, null)) {
        REGISTERED -> State.Registered
        null -> State.NotRegistered(Reason.INVALID)
        else -> State.NotRegistered(Reason.valueOf(stored))
    }

    override fun store(state: State) {
        val value = when (state) {
            State.Registered -> REGISTERED
            is State.NotRegistered -> state.reason.name
            // Registering is not written, so the last stored state stays.
            State.Registering -> return
        }
        // apply() writes to disk in the background.
        preferences.edit().putString(KEY_STATE, value).apply()
    }

    private companion object {
        const val KEY_STATE = "state"
        const val REGISTERED = "REGISTERED"
    }
}
