/*
 * Sends each logger call to the matching android.util.Log level with the same tag, message and
 * throwable.
 */
package com.dormeria.utils.logger

import android.util.Log
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity

object LogcatDestination : Logger.Destination {
    /**
     * Accepts every severity, so nothing is filtered before logcat.
     */
    override fun isLoggable(severity: Severity) = true
    override fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }
    override fun logInfo(tag: String, message: String) {
        Log.i(tag, message)
    }
    override fun logWarn(tag: String, message: String?, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }
    override fun logError(tag: String, message: String?, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
    /**
     * Logcat needs no setup or teardown when attached or detached.
     */
    override fun onAttach() = Unit
    override fun onDetach() = Unit
}
