/*
 * Declares a suspending action that creates a ride from a product, booking time, origin and
 * destination addresses and booking options, returning either the new ride id or one of several
 * error kinds.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.feature.ride.creation.domain.BookingOptions
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.textref.TextRef

interface CreateRideAction {
    /**
     * Private constructors keep the result cases limited to those nested here.
     */
    sealed class Result private constructor() {
        data class Success(val rideId: String) : Result()
        sealed class Error private constructor() : Result() {
            data class Default(val error: TextRef?) : Result.Error()
            object NoMessage : Result.Error()
            object OutstandingPayments : Result.Error()
            object Connectivity : Result.Error()
        }
    }

    suspend operator fun invoke(
        productId: String,
        bookingTime: BookingTime,
        origin: Location.Address,
        destination: Location.Address,
        options: BookingOptions
    ): Result
}
