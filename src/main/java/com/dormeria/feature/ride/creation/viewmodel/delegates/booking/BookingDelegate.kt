/*
 * Wires the booking step of ride creation into a Knot store, where reducers check each change
 * against the current state and booking operation. A book click is accepted only while the step
 * shows an offer. It moves the operation to Booking and emits a purchase action, whose result
 * returns as a success or failure change handled by separate reducers. A cancel click moves the
 * operation to Cancelling and emits a ride cancellation, unless ride data is missing or a cancel
 * is already under way. When their checks fail, the guard helpers return the state unchanged.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import androidx.fragment.app.Fragment
import com.dormeria.domain.payment.actions.PurchaseBookingAction
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.domain.BookingOperation
import com.dormeria.feature.ride.creation.domain.PaymentSelection
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.updateBookingOperation
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.DefaultBookingDelegate.BookingAction
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.DefaultBookingDelegate.Change
import com.dormeria.textref.TextRef
import de.halfbit.knot.ActionsBuilder
import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.time.Duration
import java.time.Instant
import se.gustavkarlsson.koptional.Optional

/**
 * Clicks come in from the screen; streams go out for the header, the book button countdown and the
 * progress bar with its cancel option.
 */
interface BookingDelegate {
    fun onBookClicked(hostFragment: Fragment)
    fun onCancelClicked()
    val headerModel: Observable<BookingHeaderModel>
    val bookButtonCountdownValue: Observable<Optional<ClosedRange<Instant>>>
    val bookButtonCountdownAccessibilityValue: Observable<Int>
    val progressBarVisible: Observable<Boolean>
    val progressBarText: Observable<TextRef>
    val progressBarCancelVisible: Observable<Boolean>
}

/**
 * The booking countdown: the last 30 seconds in which the offer is valid for the passenger.
 */
val bookingCountdown: Duration = Duration.ofSeconds(30)

/**
 * Runs block only when the state is Ready, the step is Booking and its booking operation is of
 * type S. Otherwise it returns the state unchanged, so a change arriving in the wrong phase is
 * dropped.
 */
private inline fun <reified S : BookingOperation> State.whenReadyAnd(
    block: (State.Ready, S) -> Effect<State, Action>,
): Effect<State, Action> {
    if (this is State.Ready) {
        val operation = (step as? Step.Booking)?.info?.bookingOperation
        if (operation is S) {
            return block(this, operation)
        }
    }
    return Effect.WithAction(this)
}

/**
 * Works like whenReadyAnd but only checks for a Ready state on a Booking step, whatever its
 * operation.
 */
internal fun State.whenReadyAndBookingStep(
    block: (State.Ready, Step.Booking) -> Effect<State, Action>,
): Effect<State, Action> =
    if (this is State.Ready && step is Step.Booking) {
        block(this, step)
    } else {
        Effect.WithAction(this)
    }

/**
 * Null unless the selection is Present; that null is passed on to the purchase call.
 */
private val PaymentSelection.paymentMethod: PaymentMethod?
    get() = (this as? PaymentSelection.Present)?.selected

/**
 * Book asks the server for the offer the step shows, paid with the selected method; cancel (while
 * the server searches or confirms) asks it to cancel the ride.
 */
internal class BookingChangesBlock(
    private val delegate: DefaultBookingDelegate,
) : (PrimeBuilder.ChangesBuilder<State, Change, Action>) -> Unit {
    override fun invoke(builder: PrimeBuilder.ChangesBuilder<State, Change, Action>) = with(builder) {
        reduce<Change.CancelClicked> {
            whenReadyAndBookingStep { state, step ->
                val rideData = step.info?.rideData
                // Ignores the click when there is no ride data (so no version to send) or while a
                // cancel is already running, so repeated taps emit one CancelRide.
                if (rideData == null || step.info?.bookingOperation == BookingOperation.Cancelling) {
                    state.only
                } else {
                    state.updateBookingOperation(BookingOperation.Cancelling) + Action.CancelRide(step.rideId, rideData.rideVersion)
                }
            }
        }
        // Only an Offer operation accepts the click, so a tap while Booking or Cancelling is
        // ignored.
        reduce<Change.CreateBooking> { change ->
            whenReadyAnd<BookingOperation.Offer> { state, _ ->
                val step = state.step as Step.Booking
                // The Offer operation was read from step.info, so info is non-null here, and the
                // cast above holds for the same reason.
                val info = checkNotNull(step.info)
                state.updateBookingOperation(BookingOperation.Booking) + BookingAction.CreateBooking(
                    change.hostFragment, step.rideId, step.solutionId, info.rideData.rideVersion, info.paymentSelection?.paymentMethod,
                )
            }
        }
        reduce<Change.CreateBooking.Success>(CreateBookingSuccessReducer(this))
        reduce<Change.CreateBooking.Failure>(CreateBookingFailureReducer(this, delegate))
    }
}

internal class BookingActionsBlock(
    private val delegate: DefaultBookingDelegate,
) : (ActionsBuilder<Change, Action>) -> Unit {
    override fun invoke(builder: ActionsBuilder<Change, Action>) = builder.perform<BookingAction.CreateBooking> {
        // If a new CreateBooking action arrives, switchMapSingle drops the result of any earlier
        // purchase still running.
        switchMapSingle { booking ->
            delegate.purchaseBookingAction(booking.hostFragment, booking.rideId, booking.solutionId, booking.rideVersion, booking.paymentMethod)
                .map { result ->
                    when (result) {
                        // Each result maps to one change. A thrown error becomes a Failure with
                        // the generic error text, so the action stream keeps running. Changes are
                        // delivered on the main thread.
                        PurchaseBookingAction.Result.Success -> Change.CreateBooking.Success
                        is PurchaseBookingAction.Result.Failure -> Change.CreateBooking.Failure(result.userMessage)
                    }
                }
                .onErrorReturn { Change.CreateBooking.Failure(TextRef.stringRes(R.string.common_error_generic)) }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
