/*
 * Defines how the bookings list loads one page of booked rides for a filter, answering once
 * through a Single.
 */
package com.dormeria.ui.screens.bookings.list.actions

import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.ui.screens.bookings.list.Booking
import io.reactivex.Single

/** One page (from 0) of the user's booked rides of a kind, with what each offers. */
interface GetBookingsForPageAction {

    operator fun invoke(page: Int, rideFilterType: ApiRideFilterType): Single<Result>

    sealed class Result {
        /** [pageIndex] is the page to ask for next. */
        data class Success(val bookings: List<Booking>, val pageIndex: Int, val isLastPage: Boolean) : Result()
        // Failure carries no reason, so callers can only tell that the page did not load.
        object Failure : Result()
    }
}
