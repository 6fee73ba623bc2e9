// Stand-in for the entry point of Google Places (com.google.android.libraries.places), which
// needs Google's servers: it hands out the stand-in client. Only the members this app calls.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    /**
     * Needs no Places.initialize call first, unlike Google Places, which throws
     * IllegalStateException without it; the context is ignored.
     */
    @JvmStatic
    fun createClient(context: Context): PlacesClient = PlacesClient()
}
