package com.dormeria.lib.tracking

import com.dormeria.lib.tracking.destination.LoggingTrackingDestination
import com.dormeria.BaseComponent
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton

interface TrackingComponent {

    fun trackingProvider(): TrackingProvider

    companion object {
        val instance: TrackingComponent get() = BaseComponent.instance
    }
}

/**
 * Holds the destination that track() sends to; it logs only until the user agrees to tracking.
 * Typed Any, since the destinations are internal to this module.
 */
@Singleton
class TrackingProvider @Inject constructor() {
    val destination = AtomicReference<Any>(LoggingTrackingDestination)
}
