/*
 * Deletes a cached map file once and records in private preferences that it has done so.
 */
package com.dormeria

import android.app.Application
import android.content.Context
import java.io.File

/**
 * Google Maps once shipped a broken zoom table that it cached on the device and crashed on at every
 * start; deleting the cached file once lets the map load a good one.
 */
fun fixGoogleMapsBug(application: Application) {
    val preferences = application.getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)
    // Only the presence of "fixed" counts, and the delete's result is ignored, so the step runs
    // once even if no file existed.
    if (!preferences.contains("fixed")) {
        File(application.filesDir, "ZoomTables.data").delete()
        preferences.edit().putBoolean("fixed", true).apply()
    }
}
