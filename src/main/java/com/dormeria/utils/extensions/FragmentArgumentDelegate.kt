package com.dormeria.utils.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate for fragment arguments.
 * This is a read-write delegate, so reading and storing values is supported.
 *
 * usage:
 *
 *     class DemoFragment : Fragment() {
 *       var userName by FragmentArgumentDelegate<String>()
 *     }
 *
 * @see FragmentNullableArgumentDelegate
 */
 class FragmentArgumentDelegate<T : Any> : ReadWriteProperty<Fragment, T> {
    /** Cached argument value, filled on first read or on write. */
    private var internalCache: Any? = null

    /**
     * Once a value is cached, later changes made directly to the arguments bundle are not seen by
     * reads.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // Throws when the argument is missing, since T is non-null
        internalCache = internalCache ?: thisRef.arguments?.get(property.name) as T
        return internalCache as T
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        internalCache = value
        // Arguments stay null until something sets them, so the first write creates the bundle.
        if (thisRef.arguments == null) {
            thisRef.arguments = Bundle()
        }
        thisRef.requireArguments().save(property.name, value)
    }
}
