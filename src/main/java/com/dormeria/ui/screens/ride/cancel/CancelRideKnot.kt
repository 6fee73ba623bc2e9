/*
 * Runs the ride cancel screen as a Knot state machine. Changes reduce the State and may start an
 * Action, and actions turn server results back into internal Changes. Loading moves the state from
 * Initial to Loading, then to HasToken or NoToken. Inside HasToken, picking a reason and
 * cancelling update the state, and a cancel result sets cancellation to Success, InvalidVoucher or
 * back to null.
 */
package com.dormeria.ui.screens.ride.cancel

import com.dormeria.api.ApiErrorCode
import com.dormeria.api.service.ApiErrorException
import com.dormeria.api.service.hasErrorCode
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.payment.userMessage
import com.dormeria.ui.screens.ride.RideViewModelFactory
import com.dormeria.ui.screens.ride.cancel.actions.CancelRideAction
import com.dormeria.ui.screens.ride.cancel.actions.GetInitialCancelRideDataAction
import com.dormeria.ui.screens.ride.cancel.model.CancellationReason
import com.dormeria.ui.screens.ride.cancel.model.CancellationToken
import de.halfbit.knot.Knot
import de.halfbit.knot.knot
import io.reactivex.android.schedulers.AndroidSchedulers

/** The cancel screen: loading what cancelling takes, then waiting for the passenger to cancel. */
sealed class State {
    object Initial : State()
    object Loading : State()

    /** What cancelling takes could not be had. */
    object NoToken : State()

    data class HasToken(
        val rideId: String,
        val token: CancellationToken,
        val cancellation: Cancellation?,
        val cancellationReasons: List<CancellationReason>,
        val selectedReason: CancellationReason? = null,
    ) : State()
}

/** How far cancelling has come; none before the passenger asks for it. */
sealed class Cancellation {
    object Processing : Cancellation()
    object Success : Cancellation()

    /** The server no longer takes the voucher: its conditions changed. */
    object InvalidVoucher : Cancellation()
}

sealed class Change {
    data class FetchInitialData(val rideId: String) : Change()
    data class CancellationReasonSelected(val position: Int) : Change()
    object CancelRide : Change()
    object RefreshData : Change()
    internal data class Loaded(val rideId: String, val data: GetInitialCancelRideDataAction.CancelRideData?) : Change()
    internal data class Cancelled(val cancellation: Cancellation?) : Change()
}

internal sealed class Action {
    data class Load(val rideId: String) : Action()
    data class Cancel(val rideId: String, val token: CancellationToken, val reason: CancellationReason?) : Action()
}

/** Refreshing goes back to [State.Initial]; a failed cancel goes to [onError], unless the voucher was refused. */
internal fun createKnot(
    getInitialCancelRideDataAction: GetInitialCancelRideDataAction,
    cancelRideAction: CancelRideAction,
    onError: (TextRef) -> Unit,
): Knot<State, Change> = knot<State, Change, Action> {
    state {
        initial = State.Initial
        observeOn = AndroidSchedulers.mainThread()
    }
    changes {
        reduce { change ->
            when {
                // A load starts only from Initial; a FetchInitialData while loading or loaded
                // falls to the else branch and is ignored.
                change is Change.FetchInitialData && this == State.Initial -> State.Loading + Action.Load(change.rideId)
                // A Loaded arriving in any state other than Loading is dropped. Null data, which
                // includes a failed load, leads to NoToken.
                change is Change.Loaded && this == State.Loading ->
                    (change.data?.run { State.HasToken(change.rideId, token, null, cancellationReasons) } ?: State.NoToken).only
                // Reasons are picked by list position; an out-of-range position sets the choice to
                // null rather than failing.
                this is State.HasToken && change is Change.CancellationReasonSelected ->
                    copy(selectedReason = cancellationReasons.getOrNull(change.position)).only
                // Cancelling is refused while a request is in flight or after one succeeded, so
                // repeated taps send one request. After InvalidVoucher or a null result, a new try
                // is allowed.
                this is State.HasToken && change == Change.CancelRide && cancellation != Cancellation.Processing && cancellation != Cancellation.Success ->
                    copy(cancellation = Cancellation.Processing) + Action.Cancel(rideId, token, selectedReason)
                this is State.HasToken && change is Change.Cancelled -> copy(cancellation = change.cancellation).only
                // Refresh is ignored while loading, so a pending Loaded is not dropped by the
                // check above. A FetchInitialData must follow to load again.
                change == Change.RefreshData && this != State.Loading -> State.Initial.only
                else -> only
            }
        }
    }
    actions {
        perform<Action.Load> {
            // switchMapSingle drops an older load's result when a newer Load arrives. Errors
            // become Loaded with null data, so the action stream does not terminate.
            switchMapSingle { action ->
                getInitialCancelRideDataAction(action.rideId)
                    .map { Change.Loaded(action.rideId, it) }
                    .onErrorReturnItem(Change.Loaded(action.rideId, null))
            }
        }
        perform<Action.Cancel> {
            // Errors are turned into Cancelled changes instead of being passed on, which keeps the
            // action stream alive.
            switchMapSingle { action ->
                cancelRideAction(action.rideId, action.token, action.reason)
                    .map<Change> { Change.Cancelled(Cancellation.Success) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn { error ->
                        if ((error as? ApiErrorException)?.error?.hasErrorCode(ApiErrorCode.INVALID_CANCELLATION_VOUCHER) == true) {
                            // This API error code is not reported through onError; the state alone
                            // carries it.
                            Change.Cancelled(Cancellation.InvalidVoucher)
                        } else {
                            // The observeOn above sits before onErrorReturn, so onError runs on
                            // the main thread. The null cancellation then allows another try.
                            onError(error.userMessage())
                            Change.Cancelled(null)
                        }
                    }
            }
        }
    }
}

/** Makes the cancel screen's view model for [rideId]. */
@Suppress("FunctionName")
fun CancelRideViewModelFactory(rideId: String) = RideViewModelFactory(rideId) { cancelRideViewModel() }
