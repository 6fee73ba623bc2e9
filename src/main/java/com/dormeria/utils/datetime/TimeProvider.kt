/*
 * Reads the system default time zone and the current instant on every call; nothing is cached.
 */
package com.dormeria.utils.datetime

import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject

/** The device's clock settings. */
class TimeProvider @Inject constructor() {
    fun getDeviceTimezone(): ZoneId = ZoneId.systemDefault()

    fun now(): Instant = Instant.now()
}
