/*
 * Adapts one SharedPreferences key to PersistedValue.
 */
package com.dormeria.lib.local.storage

import android.content.SharedPreferences

/**
 * A string kept under [key] in [preferences]; null removes it.
 */
class SharedPreferencesPersistedValue(
    private val preferences: SharedPreferences,
    private val key: String,
) : PersistedValue<String> {
    override var value: String?
        get() = preferences.getString(key, null)
        set(value) {
            // apply updates memory at once and writes to disk later, so a read right after sees
            // the new value.
            preferences.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
        }
}
