/*
 * A process-wide logging front with one swappable Destination; until deliverTo runs, every call
 * does nothing and isLoggable returns false. The top-level helpers check isLoggable before
 * logging, while the member log calls pass straight through.
 */
package com.dormeria.lib.logger

/**
 * The app's one log: every call goes to the destination that deliverTo attached last. Tags are
 * the caller's class name, or the string itself when the caller passes one.
 */
object Logger {

    interface Destination {
        fun isLoggable(severity: Severity): Boolean
        fun logDebug(tag: String, message: String)
        fun logInfo(tag: String, message: String)
        fun logWarn(tag: String, message: String?, throwable: Throwable?)
        fun logError(tag: String, message: String?, throwable: Throwable?)
        fun onAttach()
        fun onDetach()
    }

    /**
     * Volatile, so log calls on other threads see a newly attached destination without taking the
     * lock.
     */
    @Volatile
    private var destination: Destination? = null

    @Synchronized
    fun deliverTo(destination: Destination) {
        // The old destination is detached before the new one attaches, and @Synchronized keeps two
        // swaps from interleaving.
        this.destination?.onDetach()
        this.destination = destination
        destination.onAttach()
    }

    fun isLoggable(severity: Severity) = destination?.isLoggable(severity) == true

    fun logDebug(tag: Any, message: String) {
        destination?.logDebug(tagOf(tag), message)
    }

    fun logInfo(tag: Any, message: String) {
        destination?.logInfo(tagOf(tag), message)
    }

    fun logWarn(tag: Any, message: String?, throwable: Throwable?) {
        destination?.logWarn(tagOf(tag), message, throwable)
    }

    fun logError(tag: Any, message: String?, throwable: Throwable?) {
        destination?.logError(tagOf(tag), message, throwable)
    }

    /**
     * A String is used as it is; anything else gives its fully qualified class name, such as
     * com.dormeria.lib.language.LanguageUpdater.
     */
    private fun tagOf(tag: Any) = tag as? String ?: tag.javaClass.name
}

fun logError(tag: Any, throwable: Throwable) {
    if (Logger.isLoggable(Severity.ERROR)) Logger.logError(tag, throwable.message, throwable)
}

fun Any.logWarn(throwable: Throwable) {
    if (Logger.isLoggable(Severity.WARN)) Logger.logWarn(this, throwable.message, throwable)
}
