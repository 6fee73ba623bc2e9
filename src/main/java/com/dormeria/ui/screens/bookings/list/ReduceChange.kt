/*
 * Reduces each Change and the current State into a new State, plus an Action to run or a Signal to
 * emit, inside the Knot changes builder. Paging works through loading, currentPageIndex and
 * isLastPage. FetchFirstPage resets them and FetchNextPage reuses them. Success then merges the
 * received rides and stores the page and last-page flag it reports. The rebooking changes look up
 * a booking by rideId and start a BookTrip action with loading set. BookTrip.Success and
 * BookTrip.Failure clear loading again.
 */
package com.dormeria.ui.screens.bookings.list

import com.dormeria.R
import com.dormeria.textref.TextRef

import de.halfbit.knot.Effect
import de.halfbit.knot.KnotBuilder

internal class ReduceChange(private val changes: KnotBuilder.ChangesBuilder<State, Change, Action>, private val model: DefaultBookingListViewModel) : (State, Change) -> Effect<State, Action> {

    override fun invoke(state: State, change: Change): Effect<State, Action> {
        return with(changes) {
            when (change) {
                Change.FetchFirstPage -> {
                    // While a fetch is running the change is ignored, so repeated refresh requests
                    // cannot start parallel first-page loads.
                    if (!state.loading) {
                        state.copy(loading = true, currentPageIndex = 0, isLastPage = false) + Action.FetchRides(pageIndex = 0, rideFilterType = state.rideFilterType)
                    } else state.only
                }
                Change.FetchNextPage -> {
                    // A next page is requested only when nothing is loading and the last page has
                    // not been reached. It asks for the page held in currentPageIndex, which
                    // Success sets from change.page.
                    if (!state.loading && !state.isLastPage) {
                        state.copy(loading = true) + Action.FetchRides(pageIndex = state.currentPageIndex, rideFilterType = state.rideFilterType)
                    } else state.only
                }
                is Change.FetchNextPage.Success -> {
                    // This checks the index before it is overwritten, so a response after
                    // FetchFirstPage (index reset to 0) replaces the list. Otherwise the rides are
                    // appended, e.g. 10 existing plus 5 new gives 15.
                    val newBookings = if (state.currentPageIndex == 0) change.bookings else state.bookings + change.bookings
                    state.copy(loading = false, bookings = newBookings, currentPageIndex = change.page, isLastPage = change.isLastPage).only
                }
                is Change.Failure -> state.copy(loading = false) + Action.Signal.Error(change.error)
                is Change.RideSelected -> state + Action.Signal.NavigateToRideStatus(change.rideId)
                is Change.ShowMoreOptions -> state + Action.Signal.ShowMoreOptions(change.params)
                is Change.BookTrip.Again -> {
                    // Only the first booking with the matching rideId is used. If none matches, a
                    // generic error is signalled and loading stays unchanged.
                    state.bookings.firstOrNull { it.rideId == change.rideId }?.let {
                        state.copy(loading = true) + Action.BookTrip(it.origin, it.destination, it.product)
                    } ?: state + Action.Signal.Error(TextRef.stringRes(R.string.common_error_generic))
                }
                is Change.BookTrip.Return -> {
                    state.bookings.firstOrNull { it.rideId == change.rideId }?.let {
                        // A return trip swaps origin and destination but keeps the same product.
                        state.copy(loading = true) + Action.BookTrip(it.destination, it.origin, it.product)
                    } ?: state + Action.Signal.Error(TextRef.stringRes(R.string.common_error_generic))
                }
                is Change.BookTrip.Tomorrow -> {
                    state.bookings.firstOrNull { it.rideId == change.rideId }?.let {
                        // Departure and arrival times for tomorrow are computed from
                        // model.timeProvider, while the one-week variant below is called without
                        // it.
                        state.copy(loading = true) + Action.BookTrip(it.origin, it.destination, it.product, it.calculateDepartureTimeTomorrow(model.timeProvider), it.calculateArrivalTimeTomorrow(model.timeProvider))
                    } ?: state + Action.Signal.Error(TextRef.stringRes(R.string.common_error_generic))
                }
                is Change.BookTrip.InOneWeek -> {
                    state.bookings.firstOrNull { it.rideId == change.rideId }?.let {
                        state.copy(loading = true) + Action.BookTrip(it.origin, it.destination, it.product, it.calculateDepartureTimeInOneWeek(), it.calculateArrivalTimeInOneWeek())
                    } ?: state + Action.Signal.Error(TextRef.stringRes(R.string.common_error_generic))
                }
                is Change.BookTrip.Success -> state.copy(loading = false) + Action.Signal.NavigateToRideCreation(change.rideBookingRequest)
                is Change.BookTrip.Failure -> state.copy(loading = false) + Action.Signal.Error(change.error)
            }
        }
    }
}
