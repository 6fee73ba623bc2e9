/*
 * Picks the typed Bundle put call from the value's runtime type.
 */
package com.dormeria.utils.extensions

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/** Puts [value] under [key] with the put method of its type. */
fun Bundle.save(key: String, value: Any?) {
    // Order matters: a String is also Serializable and must go by putString; null removes the key;
    // any other type throws IllegalArgumentException.
    when (value) {
        null -> remove(key)
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Boolean -> putBoolean(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
        else -> throw IllegalArgumentException("Can't put ${value.javaClass} into a Bundle")
    }
}
