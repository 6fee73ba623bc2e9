/*
 * Runs the booked rides list as a Knot state machine. Public methods push Changes, and
 * ReduceChange turns each one into a new State and Actions. The action handlers then either
 * produce more Changes or forward Signals. State goes into a BehaviorSubject behind the list and
 * progress streams, and Signals go into a PublishSubject behind the one-off navigation and error
 * streams. Nothing works until start has built the machine.
 */
package com.dormeria.ui.screens.bookings.list

import com.dormeria.R
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.domain.ride.models.Lounge
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.bookings.list.actions.GetBookingsForPageAction
import com.dormeria.ui.screens.bookings.list.actions.RideBookingRequest
import com.dormeria.utils.datetime.TimeProvider
import de.halfbit.knot.Knot
import de.halfbit.knot.knot
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.time.Instant
import javax.inject.Inject

data class State(
    val loading: Boolean,
    val currentPageIndex: Int,
    val isLastPage: Boolean,
    val rideFilterType: ApiRideFilterType,
    val bookings: List<Booking>,
)

/**
 * Inputs to the reducer: the requests from the public methods and the results the action handlers
 * send back.
 */
sealed class Change {
    object FetchFirstPage : Change()
    object FetchNextPage : Change() {
        /**
         * One fetched page's bookings, the page index reported with them, and whether it was the
         * last page.
         */
        data class Success(val bookings: List<Booking>, val page: Int, val isLastPage: Boolean) : Change()
    }
    data class Failure(val error: TextRef) : Change()
    data class RideSelected(val rideId: String) : Change()
    data class ShowMoreOptions(val params: MoreOptionParams) : Change()
    sealed class BookTrip : Change() {
        data class Again(val rideId: String) : BookTrip()
        data class Return(val rideId: String) : BookTrip()
        data class Tomorrow(val rideId: String) : BookTrip()
        data class InOneWeek(val rideId: String) : BookTrip()
        /**
         * Produced by the BookTrip action handler, carrying the request built for the chosen ride.
         */
        data class Success(val rideBookingRequest: RideBookingRequest) : BookTrip()
        data class Failure(val error: TextRef) : BookTrip()
    }
}

/**
 * Outputs of the reducer: work to run (FetchRides, BookTrip) and Signals, which are only forwarded
 * to the streams.
 */
sealed class Action {
    data class FetchRides(val pageIndex: Int, val rideFilterType: ApiRideFilterType) : Action()
    /**
     * Which of departure and arrival is set decides the lounge of the request.
     */
    data class BookTrip(
        val origin: ApiLocation,
        val destination: ApiLocation,
        val product: ApiProduct,
        val departure: Instant? = null,
        val arrival: Instant? = null,
    ) : Action()
    sealed class Signal : Action() {
        data class Error(val error: TextRef) : Signal()
        data class NavigateToRideStatus(val rideId: String) : Signal()
        data class ShowMoreOptions(val params: MoreOptionParams) : Signal()
        data class NavigateToRideCreation(val rideBookingRequest: RideBookingRequest) : Signal()
    }
}

class DefaultBookingListViewModel @Inject constructor(
    private val getBookingsForPage: GetBookingsForPageAction,
    val timeProvider: TimeProvider,
) : BookingListViewModel() {

    private val stateSubject = BehaviorSubject.create<State>()
    private val signals = PublishSubject.create<Action.Signal>()
    /**
     * Set once by start; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var knot: Knot<State, Change>

    /** Builds the list's state machine; the factory calls it once, before any use. */
    fun start(rideFilterType: ApiRideFilterType) {
        knot = knot<State, Change, Action> {
            state {
                // Starts idle at page 0 with no bookings. Nothing is fetched until a change
                // reaches the reducer.
                initial = State(loading = false, currentPageIndex = 0, isLastPage = false, rideFilterType = rideFilterType, bookings = emptyList())
            }
            changes {
                // Every change goes through ReduceChange, built with the change scope and this
                // view model.
                reduce(ReduceChange(this, this@DefaultBookingListViewModel))
            }
            actions {
                perform<Action.FetchRides> {
                    // switchMapSingle drops a page request still running when a newer FetchRides
                    // arrives, so only the latest request's result becomes a change.
                    switchMapSingle { action ->
                        getBookingsForPage(action.pageIndex, action.rideFilterType).map { result ->
                            when (result) {
                                is GetBookingsForPageAction.Result.Success ->
                                    Change.FetchNextPage.Success(result.bookings, result.pageIndex, result.isLastPage)
                                // Any failed fetch becomes the same generic error change.
                                GetBookingsForPageAction.Result.Failure -> Change.Failure(TextRef.stringRes(R.string.common_error_generic))
                            }
                        }
                    }
                }
                perform<Action.BookTrip> {
                    // bookingTime is the departure if there is one, else the arrival.
                    // Lounge.Arrival is chosen only for an arrival without a departure. Example: a
                    // ride known by its arrival, rebooked for tomorrow, has arrival set and
                    // departure null, so it gets Arrival. With neither time, bookingTime is null
                    // and the lounge is Departure.
                    map { action ->
                        val request = RideBookingRequest(
                            origin = action.origin,
                            destination = action.destination,
                            bookingTime = action.departure ?: action.arrival,
                            lounge = if (action.departure == null && action.arrival != null) Lounge.Arrival else Lounge.Departure,
                            product = action.product,
                        )
                        Change.BookTrip.Success(request)
                    }
                }
                // Signals do no work in the machine; they are handed to the signals subject that
                // feeds the streams below.
                watch<Action.Signal> { signals.onNext(it) }
            }
        }
        // Disposed with the view model, which stops the machine and any running fetch.
        disposables.add(knot)
        // The BehaviorSubject keeps the latest state for late subscribers, such as a recreated
        // view.
        disposables.add(knot.state.subscribe(stateSubject::onNext))
    }

    /**
     * Picks one Signal type, maps it to the value the screen needs and delivers it on the main
     * thread. A signal sent while nobody subscribes is lost.
     */
    private inline fun <reified S : Action.Signal, T> signal(crossinline value: (S) -> T): Observable<T> =
        signals.ofType(S::class.java).map { value(it) }.observeOn(AndroidSchedulers.mainThread())

    /**
     * stateSubject exists before start, so these streams can be subscribed early. They emit only
     * once the machine runs.
     */
    override val bookingPages: Observable<List<Booking>> =
        stateSubject.map { it.bookings }.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
    override val progressBarVisible: Observable<Boolean> =
        stateSubject.map { it.loading }.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
    override val actionNavigateToRideCreation = signal<Action.Signal.NavigateToRideCreation, RideBookingRequest> { it.rideBookingRequest }
    override val actionError = signal<Action.Signal.Error, TextRef> { it.error }
    override val actionNavigateToRideStatus = signal<Action.Signal.NavigateToRideStatus, String> { it.rideId }
    override val actionShowMoreOptions = signal<Action.Signal.ShowMoreOptions, MoreOptionParams> { it.params }

    /**
     * Row taps become changes, and the reducer decides which signal, if any, follows.
     */
    override fun onAction(action: BookingItemAction) = knot.change.accept(
        when (action) {
            is BookingItemAction.Selected -> Change.RideSelected(action.rideId)
            is BookingItemAction.MoreOptions -> Change.ShowMoreOptions(action.params)
        }
    )

    /**
     * Whether a fetch really runs for these changes is decided by the reducer from the current
     * state.
     */
    override fun loadMoreItems() = knot.change.accept(Change.FetchNextPage)
    override fun refresh() = knot.change.accept(Change.FetchFirstPage)
    /**
     * Each sends its own BookTrip change with the ride id. The request is built in the BookTrip
     * action handler once the reducer emits that action.
     */
    override fun bookAgain(rideId: String) = knot.change.accept(Change.BookTrip.Again(rideId))
    override fun bookReturnRide(rideId: String) = knot.change.accept(Change.BookTrip.Return(rideId))
    override fun bookTomorrow(rideId: String) = knot.change.accept(Change.BookTrip.Tomorrow(rideId))
    override fun bookInOneWeek(rideId: String) = knot.change.accept(Change.BookTrip.InOneWeek(rideId))
}
