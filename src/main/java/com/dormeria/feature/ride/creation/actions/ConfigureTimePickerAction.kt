/*
 * Derives the earliest and latest prebooking offsets from a product's prebooking threshold; both
 * functions throw IllegalArgumentException if the product has no threshold.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.api.models.ApiProduct

import java.time.Duration

val TIME_PICKER_STEP = Duration.ofMinutes(5)
val OFFSET_START_SAFETY_PADDING: Duration = Duration.ofMinutes(5)

/**
 * Example: minSeconds 1800 gives 30 minutes plus 5 minutes padding, so a 35-minute start offset.
 */
internal fun calculatePrebookingStartOffset(product: ApiProduct): Duration {
    val minimumSecondsBeforePrebooking = product.rideOptions.preBookingThreshold?.minSeconds
        ?: throw IllegalArgumentException("Cannot calculate pre booking offset. preBookingThreshold is null")

    return Duration.ofSeconds(minimumSecondsBeforePrebooking.toLong()).plus(OFFSET_START_SAFETY_PADDING)
}

/**
 * Unlike the start offset, the end offset adds no padding.
 */
internal fun calculatePrebookingEndOffset(product: ApiProduct): Duration {
    val maxSecondsBeforePrebooking = product.rideOptions.preBookingThreshold?.maxSeconds
        ?: throw IllegalArgumentException("Cannot calculate pre booking offset. preBookingThreshold is null")

    return Duration.ofSeconds(maxSecondsBeforePrebooking.toLong())
}
