/*
 * Clears every preferences file found on disk, not only those this code knows by name, by listing
 * the app's shared_prefs directory.
 */
package com.dormeria.lib.user.actions

import android.content.Context
import java.io.File
import javax.inject.Inject

interface DeletePreferencesAction {
    /** Empties every preferences file of the app. */
    operator fun invoke()
}

class DefaultDeletePreferencesAction @Inject constructor(private val context: Context) : DeletePreferencesAction {
    override fun invoke() {
        // A missing directory lists as null and nothing is cleared. commit writes synchronously,
        // so the files are empty when invoke returns.
        File(context.applicationInfo.dataDir, "shared_prefs").list().orEmpty().filter { it.endsWith(".xml") }.forEach {
            context.getSharedPreferences(it.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
    }
}
