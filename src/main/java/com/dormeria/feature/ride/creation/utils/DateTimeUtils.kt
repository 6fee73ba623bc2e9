/*
 * Time-picker helpers that replace the date or time parts of an instant in a zone, round times up
 * to the picker step, and validate a chosen time. checkTime measures the chosen time against the
 * current time and the prebooking window from the config. It tests for a past time, then a time
 * that is too early, then one that is too late, and returns the first error found or Absent.
 */
package com.dormeria.feature.ride.creation.utils

import com.dormeria.feature.ride.creation.domain.TimePickerConfig
import com.dormeria.utils.datetime.TimeProvider
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.ceil
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.optionalOf

fun Instant.setDate(date: Instant, timezone: ZoneId): Instant {
    // Inside run, year, month and day come from the date argument, while atZone applies to the
    // receiver, so the receiver keeps its time of day.
    return date.atZone(timezone).run {
        // Year and month first, so the target day always exists when it is set
        atZone(timezone)
            .withYear(year)
            .withMonth(monthValue)
            .withDayOfMonth(dayOfMonth)
            .toInstant()
    }
}

/**
 * Seconds and nanoseconds are zeroed, so 10:30:45.5 with hour 14 and minute 5 becomes 14:05:00.0
 * on the same local date.
 */
fun Instant.setTime(hour: Int, minute: Int, timezone: ZoneId): Instant = atZone(timezone)
    .withHour(hour)
    .withMinute(minute)
    .withSecond(0)
    .withNano(0)
    .toInstant()

fun ZonedDateTime.checkTime(
    config: TimePickerConfig,
    timeProvider: TimeProvider
): Optional<TimeError> {
    // With adhoc booking the window opens now; otherwise it opens at now plus
    // prebookingOffsetStart, using the raw, unrounded current time.
    val startPrebookTime = if (config.isAdhocBookingEnabled) {
        timeProvider.now()
    } else {
        timeProvider.now() + config.prebookingOffset.start
    }
    val maxOffset = config.prebookingOffset.endInclusive
    // Unlike startPrebookTime, nowZoned is truncated to minutes and rounded up to the step, so the
    // past check and the latest bound both start from the rounded time.
    val nowZoned = timeProvider.nowZoned(timezone = config.timezone, step = config.step)
    val maxPrebookTime = nowZoned + maxOffset
    return when {
        // The order decides which error wins: a time that is both past and before the window start
        // reports IN_PAST.
        isInPastOf(nowZoned) -> optionalOf(TimeError.IN_PAST)
        isTooEarlyFor(startPrebookTime) -> optionalOf(TimeError.TOO_EARLY)
        isTooLate(maxPrebookTime) -> optionalOf(TimeError.TOO_LATE)
        else -> Absent
    }
}

private val TimePickerConfig.prebookingOffset
    get() = prebookingOffsetStart..prebookingOffsetEnd

/**
 * The initial booking time is cut to whole minutes, then rounded up to the next step in the config
 * timezone.
 */
fun TimePickerConfig.getInitialTimeConverted(): Instant? = initialBookingTime.time
    .truncatedTo(ChronoUnit.MINUTES)
    ?.atZone(timezone)
    ?.adjustWithStep(step)
    ?.toInstant()

private fun ZonedDateTime.isInPastOf(other: ZonedDateTime) = this < other

private fun ZonedDateTime.isTooEarlyFor(other: Instant) = toInstant() < other

private fun ZonedDateTime.isTooLate(other: ZonedDateTime) = this > other

fun TimeProvider.nowInstant(
    timezone: ZoneId,
    step: Duration
): Instant = nowZoned(timezone = timezone, step = step).toInstant()

private fun TimeProvider.nowZoned(
    timezone: ZoneId,
    step: Duration
): ZonedDateTime = now()
    .truncatedTo(ChronoUnit.MINUTES)
    .atZone(timezone)
    .adjustWithStep(step)

/**
 * Rounds up to the next multiple of the step counted from the epoch. With a 5-minute step, 10:07
 * becomes 10:10 and 10:05 stays 10:05. The original zone is kept.
 */
private fun ZonedDateTime.adjustWithStep(step: Duration): ZonedDateTime {
    val timeMillis = toInstant().toEpochMilli()
    val stepMillis = step.toMillis()
    return Instant.ofEpochMilli(ceil(timeMillis / stepMillis.toDouble()).toLong() * stepMillis)
        .atZone(zone)
}
