/*
 * Derives the starting passengers and stop waiting flag for a new ride from the product's
 * BookingConstraints.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.domain.ride.models.creation.BookingConstraints
import com.dormeria.feature.ride.creation.domain.BookingOptions

/** The options a new ride starts with, within what the product allows. */
interface CreateBookingOptionsAction {
    operator fun invoke(constraints: BookingConstraints): BookingOptions
}
