/*
 * Counts app starts in this process and replays the latest count to each new subscriber.
 */
package com.dormeria.lifecycle

import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tells whoever listens that the app process started, for what is shown once per app start.
 */
@Singleton
class AppStartNotifier @Inject constructor() {

    private val starts = BehaviorSubject.createDefault(0)

    /** How many times the app started in this process: 0 before the bootstrap notified it. */
    val appStarts: Observable<Int> = starts

    fun onAppStart() {
        if (Logger.isLoggable(Severity.INFO)) Logger.logInfo(this, "App start notified")
        // Builds on the last emitted count, which createDefault(0) makes present: the first call
        // emits 1, the second 2.
        starts.onNext(starts.value!! + 1)
    }
}
