/*
 * Runs the root check lazily on the first subscription and emits a single Unit only when it finds
 * signs of root.
 */
package com.dormeria.lib.root.viewmodel

import android.os.Build
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import java.io.File
import javax.inject.Inject

/** Warns once when the device looks rooted: a test-keys build or an su binary. */
class RootCheckerViewModel @Inject constructor() : ViewModel() {

    /**
     * cache runs the check once and replays its outcome to every later subscriber.
     */
    val actionShowRootWarning: Observable<Unit> = Observable.fromCallable { isRooted() }
        .filter { it }
        .map { }
        .cache()

    private fun isRooted() =
        Build.TAGS?.contains("test-keys") == true ||
            listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su").any { File(it).exists() }
}
