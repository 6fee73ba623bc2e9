package com.dormeria.lib.navigation.drawer

import com.dormeria.lib.tracking.event.AnalyticsEvent
import io.reactivex.Observable

interface DrawerRepository {
    val state: Observable<DrawerState>
    val stateEvent: Observable<AnalyticsEvent>

    fun open()

    /**
     * @param[withTracking] Whether the close should result in a tracking enter/exit pair or not (defaults to true).
     *
     * @return: true if close was called, false otherwise
     */
    fun close(withTracking: Boolean = true): Boolean

    fun lock()

    fun unlock()

    sealed class DrawerState {
        object Open : DrawerState()

        /**
         * A [DrawerState.Closed] may also have the lock inside to disable opening of the drawer.
         */
        data class Closed(val lock: Lock, val withTracking: Boolean = true) : DrawerState()
    }

    /**
     * Only a Closed state carries a lock, so Locked always implies a closed drawer.
     */
    enum class Lock {
        Locked, Unlocked
    }
}
