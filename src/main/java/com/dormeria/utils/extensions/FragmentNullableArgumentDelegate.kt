package com.dormeria.utils.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate for nullable fragment arguments.
 * This is a read-write delegate, so reading and storing values is supported.
 *
 * usage:
 *
 *     class DemoFragment : Fragment() {
 *       var userName by FragmentNullableArgumentDelegate<String?>()
 *     }
 *
 * @see FragmentArgumentDelegate
 */
 class FragmentNullableArgumentDelegate<T : Any?> : ReadWriteProperty<Fragment, T> {
    /** Cached argument value, filled on first read or on write. */
    private var internalCache: Any? = null

    /**
     * A cached null counts as empty, so every read goes back to the bundle, which then holds no
     * value either.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // Yields null when the argument is missing
        internalCache = internalCache ?: thisRef.arguments?.get(property.name) as T
        return internalCache as T
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        internalCache = value
        // Null is not written: a value saved earlier is removed from the bundle instead.
        if (value != null) {
            if (thisRef.arguments == null) {
                thisRef.arguments = Bundle()
            }
            thisRef.requireArguments().save(property.name, value)
        } else {
            thisRef.arguments?.remove(property.name)
        }
    }
}
