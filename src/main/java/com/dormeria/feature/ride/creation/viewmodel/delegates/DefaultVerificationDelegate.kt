/*
 * Runs the server check for ride-creation steps through the shared knot. A source watches Ready
 * states and skips repeats of the same product and verification-equal step. For each step that
 * needs checking, it calls verify, which asks InquireRideAction and waits at least a minimum time.
 * The answer returns as Verified, carrying the precomputed next step, or as Refused, carrying the
 * server's message. A reducer applies it only if the current step is still the one checked.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.api.models.ApiArea
import com.dormeria.dagger.Computation
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.actions.CreateBookingOptionsAction
import com.dormeria.feature.ride.creation.actions.InquireRideAction
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.mapViewportFrom
import com.dormeria.feature.ride.creation.utils.toLocation
import com.dormeria.feature.ride.creation.utils.unconfirmCurrent
import com.dormeria.feature.ride.creation.utils.unconfirmed
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.getBookingConstraints
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Each confirmed time, origin and destination is checked by the server before the flow goes on:
 * an accepted one leads to the next step, a refused one is unconfirmed and the server's reason
 * shown.
 */
@RideCreationScope
internal class DefaultVerificationDelegate @Inject constructor(
    private val knot: CompositeKnot<State>,
    private val inquireRideAction: InquireRideAction,
    private val createBookingOptionsAction: CreateBookingOptionsAction,
    private val snackbars: EventQueue<TextRef>,
    @Computation private val waitScheduler: Scheduler,
) : PrimeRegistrar<State> {

    /**
     * Both changes carry the step that was checked, so the reducers can compare it with the
     * current one.
     */
    private sealed class Change {
        /** [next]: the step that follows [step], once the server accepted it. */
        data class Verified(val step: Step, val next: Step) : Change()
        data class Refused(val step: Step, val message: TextRef) : Change()
    }

    private data class ShowRefusal(val message: TextRef) : Action

    /** A check is under way: the step waits for the server. */
    val verifying: Observable<Boolean> = knot.state
        .map { it is State.Ready && it.step.needsVerification }
        .distinctUntilChanged()

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            events {
                source {
                    // A state change that leaves the product id and the checked fields equal
                    // starts no new request. switchMapMaybe disposes a request whose step was
                    // replaced by another one to check.
                    knot.state
                        .ofType(State.Ready::class.java)
                        // Filtered after: a step confirmed again after going back is checked again.
                        .distinctUntilChanged { a, b -> a.product.id == b.product.id && a.step.equalsForVerification(b.step) }
                        .filter { it.step.needsVerification }
                        .switchMapMaybe { state -> verify(state) }
                }
            }
            changes {
                // A result for a step the user has left since is dropped.
                reduce<Change.Verified> { change ->
                    if (this is State.Ready && step.equalsForVerification(change.step)) copy(step = change.next).only else only
                }
                // Both reducers compare with equalsForVerification, not full equality, so state
                // changes outside the checked fields between request and answer do not discard the
                // answer.
                reduce<Change.Refused> { change ->
                    if (this is State.Ready && step.equalsForVerification(change.step)) {
                        copy(step = step.unconfirmCurrent()) + ShowRefusal(change.message)
                    } else {
                        only
                    }
                }
            }
            actions {
                watch<ShowRefusal> { snackbars.enqueue(it.message) }
            }
        }
    }

    private fun verify(state: State.Ready): Maybe<Change> {
        // A step with no inquiry request gives an empty Maybe, so no change is emitted for it.
        val request = state.step.toInquiryRequest() ?: return Maybe.empty()
        // zip emits only after both the inquiry and a VERIFICATION_MIN_DURATION_MILLIS timer on
        // waitScheduler finish. A fast answer still waits out the minimum, while a slower one is
        // passed on as soon as it arrives. The timer's value is ignored, and the mapping to a
        // change runs on waitScheduler.
        return Single.zip(
            inquireRideAction(state.product, request),
            Single.timer(VERIFICATION_MIN_DURATION_MILLIS, TimeUnit.MILLISECONDS, waitScheduler),
        ) { result, _ -> result }
            .observeOn(waitScheduler)
            .map { result ->
                when (result) {
                    is InquireRideAction.Result.Success -> Change.Verified(state.step, state.next(result.area))
                    is InquireRideAction.Result.Failure -> Change.Refused(state.step, result.message)
                }
            }
            .toMaybe()
    }

    /** The step after the current, confirmed one; [area] is where the server placed what it checked. */
    private fun State.Ready.next(area: ApiArea): Step = when (val step = step) {
        is Step.Time -> step.toOrigin(step.bookingTime!!.value, area)
        is Step.PrebookingTime -> Step.Time(
            step.bookingTime, step.origin, step.destination, step.options, step.mapViewport, step.fallbackLocationViewport,
        ).toOrigin(step.bookingTime.value, area)
        is Step.Origin -> Step.Destination(
            bookingTime = step.bookingTime,
            origin = step.origin.value as Location.Address,
            destination = step.destination ?: step.origin.value.point.let { Location.Raw(it) }.unconfirmed(),
            options = step.options,
            zoom = step.zoom,
            originArea = area,
            area = area,
        )
        is Step.Destination -> {
            // The destination must be a Location.Address by now, or the cast throws.
            val destination = step.destination.value as Location.Address
            // The constraints are read once and used both to build default booking options and to
            // store on the options step.
            val constraints = product.rideOptions.getBookingConstraints(null)
            // Options already set earlier in the flow are kept; otherwise defaults come from the
            // constraints. The viewport frames origin and destination at the step's zoom, and
            // creatingRide starts false.
            Step.Options(
                bookingTime = step.bookingTime,
                origin = step.origin,
                destination = destination,
                options = step.options ?: createBookingOptionsAction(constraints),
                constraints = constraints,
                originArea = step.originArea,
                destinationArea = area,
                locationZoom = step.zoom,
                creatingRide = false,
                mapViewport = mapViewportFrom(step.origin.point, destination.point, step.zoom),
            )
        }
        is Step.Options, is Step.Offers, is Step.Booking -> step
    }

    /** The origin to pick starts where the map looks, unless the flow already has one. */
    private fun Step.Time.toOrigin(bookingTime: BookingTime, area: ApiArea) = Step.Origin(
        bookingTime = bookingTime,
        origin = origin ?: mapViewport.toLocation().unconfirmed(),
        destination = destination,
        options = options,
        zoom = fallbackLocationViewport.zoom,
        area = area,
    )
}
