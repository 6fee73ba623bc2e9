/*
 * Handles the outcome of cancelling a ride during the offers or booking step. A CancelRide action
 * on the shared knot is sent to the server, and the result comes back as a Cancelled or Failed
 * change. That change either moves the step back, or restores the step and queues an error
 * snackbar. Cancellation notes from a CancellationSignal action are passed to the screen through
 * their own event queue.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.actions.CancelRideAction
import com.dormeria.feature.ride.creation.domain.BookingOperation
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.previous
import com.dormeria.feature.ride.creation.utils.previousAfterCancel
import com.dormeria.feature.ride.creation.utils.updateBookingOperation
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.CancellationNote
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/** Cancels the ride made for the offers or the booking; says why when the server cancelled it. */
internal interface CancelRideDelegate {
    /** A ride the server cancelled: why, and where public transport offers the trip. */
    val actionShowCancellation: Observable<CancellationNote>
}

@RideCreationScope
internal class DefaultCancelRideDelegate @Inject constructor(
    private val cancelRideAction: CancelRideAction,
    private val snackbars: EventQueue<TextRef>,
) : CancelRideDelegate, PrimeRegistrar<State> {

    /**
     * Results of the server call, reduced on the shared State.
     */
    private sealed class Change {
        object Cancelled : Change()
        data class Failed(val message: TextRef?) : Change()
    }

    /**
     * Carries the snackbar text from the Failed reducer to the watcher, which keeps the enqueue
     * out of the reducer.
     */
    private data class ShowFailure(val message: TextRef) : Action

    /**
     * Owned by this delegate, and read by the screen through actionShowCancellation.
     */
    private val cancellations = EventQueue<CancellationNote>()

    override val actionShowCancellation: Observable<CancellationNote> = cancellations.events

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                // Without the ride the flow goes back to the options it was made from.
                reduce<Change.Cancelled> {
                    // A result that arrives after the step has moved on, or outside Ready, leaves
                    // the state unchanged. A booking step moves back only while its operation is
                    // Cancelling.
                    val state = this as? State.Ready
                    when (val step = state?.step) {
                        is Step.Offers.Cancelling -> state.copy(step = step.previous()).only
                        is Step.Booking -> if (step.info?.bookingOperation == BookingOperation.Cancelling) state.copy(step = step.previousAfterCancel()).only else only
                        else -> only
                    }
                }
                // The ride stays: its offers are loaded again, or it is offered again.
                reduce<Change.Failed> { change ->
                    val state = this as? State.Ready ?: return@reduce only
                    // Example: Offers.Cancelling goes back to Offers.Loading with the same
                    // options, viewport and ride id. A booking's operation returns to Offer. When
                    // the server gives no message, the generic error text is shown.
                    when (val step = state.step) {
                        is Step.Offers.Cancelling -> state.copy(step = Step.Offers.Loading(step.optionsData, step.mapViewport, step.rideId))
                        is Step.Booking -> state.updateBookingOperation(BookingOperation.Offer)
                        else -> state
                    } + ShowFailure(change.message ?: TextRef.stringRes(R.string.common_error_generic))
                }
            }
            actions {
                perform<Action.CancelRide> {
                    // The ride version is sent with the ride id. switchMapSingle drops the answer
                    // for an earlier cancel once a newer one starts, and the change is delivered
                    // on the main thread.
                    switchMapSingle { cancel ->
                        cancelRideAction(cancel.rideId, cancel.rideVersion)
                            .map { result -> if (result is CancelRideAction.Result.Failure) Change.Failed(result.userMessage) else Change.Cancelled }
                            .observeOn(AndroidSchedulers.mainThread())
                    }
                }
                watch<ShowFailure> { snackbars.enqueue(it.message) }
                // The note is queued as it was received, since this delegate only relays it.
                watch<CancellationSignal.ShowCancellation> { cancellations.enqueue(it.cancellationNote) }
            }
        }
    }
}
