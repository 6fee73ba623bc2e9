/*
 * Maps a destination to the fragment that displays it, with one call per screen.
 */
package com.dormeria.lib.navigator.destination

import androidx.fragment.app.Fragment

/**
 * Makes the screen that shows a [Destination].
 */
interface FragmentFactory {
    fun create(destination: Destination): Fragment
}
