/*
 * Drives the options step of ride creation through the shared knot. The callbacks only push
 * private changes, and the primed reducers update State.Ready and may emit actions that call the
 * ride-creation use case or enqueue a snackbar or the failed-payment destination. A tap on next
 * sets creatingRide and emits CreateRide. The use case's answer comes back as Change.Created,
 * which moves on to offers or booking, or clears the flag again.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.domain.ride.models.Passenger
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.actions.CreateRideAction
import com.dormeria.feature.ride.creation.domain.OptionsData
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.updateBookingOptions
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import kotlinx.coroutines.rx2.rxSingle
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

/** The options step: who travels and whether the vehicle waits; then the server is asked for the ride. */
internal interface OptionsDelegate {
    /** The options step on screen; absent in the other steps. */
    val options: Observable<Optional<Step.Options>>

    fun onPassengersChanged(passengers: List<Passenger>)
    fun onStopWaitingOnArrivalChanged(stopWaitingOnArrival: Boolean)
    fun onNextClicked()
}

@RideCreationScope
internal class DefaultOptionsDelegate @Inject constructor(
    private val knot: CompositeKnot<State>,
    private val createRideAction: CreateRideAction,
    private val snackbars: EventQueue<TextRef>,
    private val destinations: EventQueue<Destination>,
) : OptionsDelegate, PrimeRegistrar<State> {

    /**
     * Created carries the use case's answer back through the knot, so the result changes state
     * only in a reducer, like every user input.
     */
    private sealed class Change {
        data class Passengers(val passengers: List<Passenger>) : Change()
        data class StopWaitingOnArrival(val stopWaitingOnArrival: Boolean) : Change()
        object Next : Change()
        data class Created(val result: CreateRideAction.Result) : Change()
    }

    /**
     * CreateRide keeps the product id and the step as they were at the tap, so the request sends
     * those values even if the state moves on while it runs.
     */
    private data class CreateRide(val productId: String, val step: Step.Options) : Action
    private data class ShowRefusal(val message: TextRef) : Action
    private object ShowFailedPayments : Action

    /**
     * Any non-Ready state or other step maps to Absent. distinctUntilChanged drops equal values,
     * so observers get a new value only when the options step changes, is entered or is left.
     */
    override val options: Observable<Optional<Step.Options>> = knot.state
        .map { ((it as? State.Ready)?.step as? Step.Options).toOptional() }
        .distinctUntilChanged()

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                reduce<Change.Passengers> { change -> updateBookingOptions(change) { copy(passengers = change.passengers) }.only }
                reduce<Change.StopWaitingOnArrival> { change ->
                    updateBookingOptions(change) { copy(stopWaitingOnArrival = change.stopWaitingOnArrival) }.only
                }
                reduce<Change.Next> {
                    val state = this as? State.Ready ?: return@reduce only
                    val step = state.step as? Step.Options
                    // creatingRide guards against duplicate requests: the first tap sets it and
                    // emits one CreateRide, and a second tap before the answer finds it set and
                    // returns the state unchanged.
                    if (step == null || step.creatingRide) only else state.copy(step = step.copy(creatingRide = true)) + CreateRide(state.product.id, step)
                }
                // The ride's offers follow, or, with one solution only, its booking; a refusal keeps the options.
                reduce<Change.Created> { change ->
                    val state = this as? State.Ready ?: return@reduce only
                    // The answer is applied only while the options step is still shown with
                    // creatingRide set, so an answer arriving after the user left the step is
                    // dropped.
                    val step = (state.step as? Step.Options)?.takeIf { it.creatingRide } ?: return@reduce only
                    when (val result = change.result) {
                        is CreateRideAction.Result.Success ->
                            state.copy(step = step.toRideStep(result.rideId, state.product.supportsMultipleBookingSolutions)).only
                        // Outstanding payments are to be paid first, which the failed-payment primer offers.
                        CreateRideAction.Result.Error.OutstandingPayments -> state.copy(step = step.copy(creatingRide = false)) + ShowFailedPayments
                        is CreateRideAction.Result.Error -> state.copy(step = step.copy(creatingRide = false)) + ShowRefusal(result.message())
                    }
                }
            }
            actions {
                perform<CreateRide> {
                    // switchMapSingle disposes a request still running when another CreateRide
                    // arrives, so only the latest request's answer becomes Change.Created.
                    switchMapSingle { create ->
                        val step = create.step
                        // rxSingle runs the suspending use case as a Single, and its result is
                        // mapped to Created and delivered on the Android main thread.
                        rxSingle { createRideAction(create.productId, step.bookingTime, step.origin, step.destination, step.options) }
                            .map<Change> { Change.Created(it) }
                            .observeOn(AndroidSchedulers.mainThread())
                    }
                }
                watch<ShowRefusal> { snackbars.enqueue(it.message) }
                watch<ShowFailedPayments> { destinations.enqueue(Destination.Payment.FailedPayment) }
            }
        }
    }

    /**
     * Each callback only enqueues a change on knot.change, and the matching reducer updates the
     * state afterwards.
     */
    override fun onPassengersChanged(passengers: List<Passenger>) = knot.change.accept(Change.Passengers(passengers))

    override fun onStopWaitingOnArrivalChanged(stopWaitingOnArrival: Boolean) =
        knot.change.accept(Change.StopWaitingOnArrival(stopWaitingOnArrival))

    override fun onNextClicked() = knot.change.accept(Change.Next)

    /**
     * Copies the options into OptionsData and keeps the map viewport. With multipleSolutions, the
     * offers step starts in Loading for the new ride id; otherwise booking is entered directly,
     * with no solution or info chosen yet.
     */
    private fun Step.Options.toRideStep(rideId: String, multipleSolutions: Boolean): Step {
        val optionsData = OptionsData(bookingTime, origin, destination, options, originArea, destinationArea, constraints, locationZoom)
        return if (multipleSolutions) {
            Step.Offers.Loading(optionsData, mapViewport, rideId)
        } else {
            Step.Booking(optionsData, mapViewport, rideId, solutionId = null, info = null, supportsMultipleBookingSolutions = false)
        }
    }

    /**
     * Default shows its own text when present and the generic text otherwise, and connectivity has
     * its own string. Any other error falls back to the generic text. OutstandingPayments never
     * gets here because Created handles it first.
     */
    private fun CreateRideAction.Result.Error.message(): TextRef = when (this) {
        is CreateRideAction.Result.Error.Default -> error ?: TextRef.stringRes(R.string.common_error_generic)
        CreateRideAction.Result.Error.Connectivity -> TextRef.stringRes(R.string.ride_creation_no_connection)
        else -> TextRef.stringRes(R.string.common_error_generic)
    }
}
