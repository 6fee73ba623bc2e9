package com.dormeria.lib.tracking

import com.dormeria.lib.tracking.destination.LoggingTrackingDestination
import dagger.Component
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
@Component
interface TrackingComponent {

    fun trackingProvider(): TrackingProvider

    companion object {
        lateinit var instance: TrackingComponent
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
