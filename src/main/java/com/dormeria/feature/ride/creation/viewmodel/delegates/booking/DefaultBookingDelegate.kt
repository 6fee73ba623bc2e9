/*
 * Connects the booking step of ride creation to the UI. It registers change and action blocks on a
 * composite knot and turns click callbacks into Change events on the knot. Every UI stream is
 * derived from the injected knot's state, reached through Ready.step cast to Booking, and passes
 * through distinctUntilChanged, so subscribers see only new values. registerPrime works on the
 * knot it is given, while the streams and click handlers use the injected one.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import androidx.fragment.app.Fragment
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.BookingOperation
import com.dormeria.feature.ride.creation.domain.OfferStatus
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.State.Ready
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.domain.Step.Booking
import com.dormeria.feature.ride.creation.domain.solutionWithId
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.domain.payment.actions.PurchaseBookingAction
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.textref.TextRef
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.formatters.time.TimeFormatter.Style.TIME
import com.dormeria.utils.extensions.mapNotNull
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.optionalOf
import java.time.Duration
import java.time.Instant
import java.time.Instant.now
import javax.inject.Inject

@RideCreationScope
internal class DefaultBookingDelegate @Inject constructor(
    private val knot: CompositeKnot<State>,
    internal val snackbarEventQueue: EventQueue<TextRef>,
    internal val purchaseBookingAction: PurchaseBookingAction,
    private val timeFormatter: TimeFormatter
) : BookingDelegate, PrimeRegistrar<State> {

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            // Both blocks receive this delegate, which gives them its internal queue and purchase
            // action.
            changes(BookingChangesBlock(this@DefaultBookingDelegate))
            actions(BookingActionsBlock(this@DefaultBookingDelegate))
        }
    }

    /**
     * CancelClicked and CreateBooking come from the click handlers. Success and Failure are nested
     * in CreateBooking but extend Change directly, so they are not CreateBooking instances.
     */
    sealed class Change {
        object CancelClicked : Change()

        data class CreateBooking(val hostFragment: Fragment) : Change() {
            object Success : Change()

            data class Failure(val userMessage: TextRef?) : Change()
        }
    }

    override val progressBarVisible: Observable<Boolean> =
        knot.state.map { state ->
            val booking = (state as? Ready)?.step as? Booking

            // The branches are ordered so that any missing piece shows the bar. It is false only
            // when the offer status and operation are both set, the status is not Searching, and
            // the step is not confirming, booking or cancelling. For example, status Booking.Ready
            // with operation Offer hides the bar.
            when {
                booking == null -> true
                booking.info?.rideData?.offerStatus == null -> true
                booking.info?.bookingOperation == null -> true
                // The null checks above let these lines drop safe calls.
                booking.info.rideData.offerStatus.isSearching() -> true
                booking.isConfirming() -> true
                booking.info.bookingOperation.isBooking() -> true
                booking.info.bookingOperation.isCancelling() -> true
                else -> false
            }
        }.distinctUntilChanged()

    override val progressBarText: Observable<TextRef> =
        knot.state.map { state ->
            val booking = (state as? Ready)?.step as? Booking
            when {
                // With no booking step, this yields empty text while progressBarVisible is true,
                // so the bar shows with no label.
                booking?.info?.rideData?.offerStatus == null -> TextRef.EMPTY
                booking.info?.rideData?.offerStatus?.isSearching() == true ->
                    TextRef.stringRes(R.string.ride_finding_suitable_vehicle)
                booking.info?.bookingOperation == null ->
                    TextRef.stringRes(R.string.ride_finding_suitable_vehicle)
                // Cancelling is checked first, so it wins over a confirming ride-data status.
                booking.info.bookingOperation.isCancelling() ->
                    TextRef.stringRes(R.string.ride_cancel_ongoing_ride_canceling)
                booking.isConfirming() ||
                    booking.info.bookingOperation.isBooking() ->
                    TextRef.stringRes(R.string.ride_wait_for_booking_to_be_confirmed)
                else -> TextRef.EMPTY
            }
        }.distinctUntilChanged()

    override val progressBarCancelVisible: Observable<Boolean> =
        knot.state.map { state ->
            val booking = (state as? Ready)?.step as? Booking

            // The bar shows only when isCancellable holds. An Offer or Cancelling operation hides
            // it.
            booking != null && booking.isCancellable
        }.distinctUntilChanged()

    override val headerModel: Observable<BookingHeaderModel> =
        knot.state.map { state: State ->
            val booking = (state as? Ready)?.step as? Booking ?: return@map BookingHeaderModel()
            val rideData = booking.info?.rideData ?: return@map BookingHeaderModel()
            val solution = rideData.solutionWithId(booking.solutionId) ?: return@map BookingHeaderModel()

            // The departure is the first display time at the first hop's origin, and the arrival
            // is the first display time at the last hop's destination. For a single hop, both come
            // from that hop.
            val departure = solution.hops.firstOrNull()?.from?.displayTimes?.firstOrNull()
            val arrival = solution.hops.lastOrNull()?.to?.displayTimes?.firstOrNull()

            // For example, a departure at 10:00 and an arrival at 10:45 give the joined times and
            // 45 minutes. toMinutes truncates, so 45m59s also gives 45. An arrival without a
            // departure leaves both values empty.
            val (timeSum, timeDiff) = when {
                departure != null && arrival != null -> {
                    val departureTime = timeFormatter.format(departure, rideData.timezone, TIME)
                    val arrivalTime = timeFormatter.format(arrival, rideData.timezone, TIME)
                    "$departureTime — $arrivalTime" to TextRef.stringRes(
                        R.string.ride_booking_travel_time_sum,
                        Duration.between(departure, arrival).toMinutes()
                    )
                }
                departure != null -> {
                    timeFormatter.format(departure, rideData.timezone, TIME).toString() to TextRef.EMPTY
                }
                else -> "" to TextRef.EMPTY
            }

            val modeSum = TextRef.stringRes(
                R.string.ride_booking_transport_mode_information_sum,
                solution.hops.mapNotNull {
                    // The vehicle nickname is preferred over the details name. joinToString
                    // separates entries with ", ".
                    it.vehicle?.nickname ?: it.details?.name
                }.joinToString()
            )
            BookingHeaderModel(timeSum, timeDiff, modeSum)
        }.distinctUntilChanged()

    override val bookButtonCountdownValue: Observable<Optional<ClosedRange<Instant>>> =
        knot.state.map { state ->
            when {
                // A range is produced only for offer status Booking.Ready with a
                // validForPassengerUntil. For example, 12:00:00 with a 30-second bookingCountdown
                // gives 11:59:30..12:00:00.
                state is Ready &&
                    state.step is Booking &&
                    state.step.info?.rideData?.offerStatus is OfferStatus.Booking.Ready ->
                    state.step.info?.rideData?.validForPassengerUntil?.let { validUntil ->
                        optionalOf((validUntil.minus(bookingCountdown))..validUntil)
                    } ?: Absent
                else -> Absent
            }
        }.distinctUntilChanged()

    override val bookButtonCountdownAccessibilityValue: Observable<Int> =
        knot.state
            .mapNotNull { state ->
                when {
                    // This gives the whole seconds left: validUntil minus the current epoch
                    // millis, floored by epochSecond. If validUntil is 12.5s ahead, the result is
                    // 12; if it is 1.5s past, the result is -2. The value is computed only when
                    // state emits, so it does not count down on its own.
                    state is Ready &&
                        state.step is Booking &&
                        state.step.info?.rideData?.offerStatus is OfferStatus.Booking.Ready ->
                        state.step.info?.rideData?.validForPassengerUntil?.let { validUntil ->
                            validUntil.minusMillis(now().toEpochMilli()).epochSecond.toInt()
                        }
                    else -> null
                }
            }
            .distinctUntilChanged()

    override fun onCancelClicked() {
        knot.change.accept(Change.CancelClicked)
    }

    override fun onBookClicked(hostFragment: Fragment) {
        // The fragment travels inside the change so the blocks receive it with the request.
        knot.change.accept(Change.CreateBooking(hostFragment))
    }

    private fun OfferStatus.isSearching(): Boolean = this == OfferStatus.Booking.Searching

    /**
     * This is true if either the ride data reports Confirming or the operation is
     * ConfirmingBooking, which is set by CreateBookingSuccessReducer.
     */
    private fun Step.Booking.isConfirming() =
        info?.rideData?.offerStatus == OfferStatus.Booking.Confirming ||
            info?.bookingOperation is BookingOperation.ConfirmingBooking

    private fun BookingOperation.isBooking() = this == BookingOperation.Booking

    private fun BookingOperation.isCancelling() = this == BookingOperation.Cancelling

    /**
     * Any Booking offer status qualifies, but only with a Booking, ConfirmingBooking or null
     * operation.
     */
    private val Step.Booking.isCancellable get() = info?.rideData?.offerStatus is OfferStatus.Booking &&
        (
            (
                info.bookingOperation == BookingOperation.Booking ||
                    info.bookingOperation == BookingOperation.ConfirmingBooking ||
                    info.bookingOperation == null
                )
            )

    sealed class BookingAction : Action {
        // solutionId defaults to null, so it may be left out, while the ride id, version and
        // payment method must always be passed.
        data class CreateBooking(
            val hostFragment: Fragment,
            val rideId: String,
            val solutionId: String? = null,
            val rideVersion: Int,
            val paymentMethod: PaymentMethod?
        ) : BookingAction()
    }
}
