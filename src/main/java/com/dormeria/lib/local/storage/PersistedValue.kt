/*
 * A nullable read-write property, backed for strings by SharedPreferencesPersistedValue.
 */
package com.dormeria.lib.local.storage

/**
 * One value kept across app starts; null when nothing is stored, and setting null removes it.
 */
interface PersistedValue<T> {
    var value: T?
}
