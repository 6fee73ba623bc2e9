/*
 * Runs a Knot state machine whose state holds the latest ride response and whether a driver call
 * is pending. Ride updates enter as changes that ChangeReducer reduces, and the RequestCall action
 * asks the service for the driver's number. Call results reach the view once, through a
 * PublishSubject. Details, avatar and call-button state are derived from each new state. For
 * example, with only a vehicle name and licence plate known, details is those two lines joined by
 * a newline.
 */
package com.dormeria.ui.screens.ride.vehicle

import com.dormeria.R
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.AutoDisposingViewModel
import com.dormeria.ui.screens.payment.userMessage
import de.halfbit.knot.knot
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject

/** The vehicle and driver of the ride that [rideUpdates] gives, and calls to the driver. */
class DefaultVehicleDetailsViewModel(
    val rideUpdates: Observable<ApiRideResponse>,
    private val iokiService: IokiService,
) : AutoDisposingViewModel() {

    /** [callRequested]: a call to the driver is being asked for. */
    data class State(val rideResponse: ApiRideResponse?, val callRequested: Boolean)

    /**
     * Success and Error are nested in the RequestCall object, so they are named
     * Change.RequestCall.Success and Change.RequestCall.Error.
     */
    sealed class Change {
        data class RideUpdate(val rideResponse: ApiRideResponse) : Change()
        object RequestCall : Change() {
            data class Error(val message: CallResult.Message?) : Change()
            data class Success(val result: CallResult.Dial) : Change()
        }
    }

    sealed class Action {
        /**
         * Carries the ride stream, so the call targets whichever ride the stream emits first.
         */
        data class RequestCall(val rideUpdates: Observable<ApiRideResponse>) : Action()
        data class DisplayRequestCallResult(val result: CallResult) : Action()
    }

    /** A call asked for: the number to dial, or why there is none. */
    sealed class CallResult {
        data class Dial(val phoneNumber: String) : CallResult()
        data class Message(val text: TextRef) : CallResult()
    }

    /**
     * A PublishSubject, so a result emitted while no view is subscribed is not replayed later.
     */
    private val callResults = PublishSubject.create<CallResult>()

    private val knot = knot<State, Change, Action> {
        state {
            initial = State(rideResponse = null, callRequested = false)
            // State is delivered on the main thread, so the derived observables can drive views
            // directly.
            observeOn = AndroidSchedulers.mainThread()
        }
        changes {
            reduce(ChangeReducer(this, this@DefaultVehicleDetailsViewModel))
        }
        events {
            source { rideUpdates.map { Change.RideUpdate(it) } }
        }
        actions {
            perform<Action.RequestCall> {
                // switchMapSingle drops a pending request when a new one arrives. Any failure,
                // whether from the ride stream or the service, becomes an Error change with a user
                // message instead of ending the stream.
                switchMapSingle { action ->
                    action.rideUpdates.firstOrError()
                        .flatMap { iokiService.callDriver(it.id).mapResultOrError() }
                        .map<Change> { Change.RequestCall.Success(CallResult.Dial(it.phoneNumber)) }
                        .onErrorReturn { Change.RequestCall.Error(CallResult.Message(it.userMessage())) }
                }
            }
            watch<Action.DisplayRequestCallResult> { callResults.onNext(it.result) }
        }
    }

    init {
        // Added to disposables so that the knot is disposed together with the view model's other
        // subscriptions.
        disposables += knot
    }

    /** Vehicle name, nickname, licence plate, fuel type, operator and driver, one a line, those known. */
    val details: Observable<String> = knot.state.map { state ->
        listOf(VehicleNameMapper(), NicknameMapper(), LicensePlateMapper(), FuelTypeMapper(), OperatorInfoMapper(), DriverNameMapper())
            .mapNotNull { it.apply(state).value }.joinToString("\n")
    }.distinctUntilChanged()
    /**
     * distinctUntilChanged keeps repeated ride updates from re-emitting the same URL.
     */
    val avatarUrl: Observable<String> = knot.state.map(AvatarUrlMapper()).distinctUntilChanged()

    /** The driver can be called now and no call is being asked for. */
    val callDriverEnabled: Observable<Boolean> =
        knot.state.map { DriverCanBeCalledMapper().apply(it) && !it.callRequested }.distinctUntilChanged()

    /**
     * Moved to the main thread whatever thread the watch callback pushes from.
     */
    val actionCallResult: Observable<CallResult> = callResults.observeOn(AndroidSchedulers.mainThread())

    /**
     * Only feeds a change into the knot; ChangeReducer decides what follows.
     */
    fun onCallDriverClicked() = knot.change.accept(Change.RequestCall)
}
