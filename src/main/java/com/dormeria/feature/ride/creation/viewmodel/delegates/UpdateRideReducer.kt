/*
 * Folds each incoming RideData into the ready state. In a Booking step it merges the data and
 * keeps or fills in the chosen solution, payment selection and booking operation. It then
 * navigates to ride status when booked, steps back and cancels, requests payment setup, or just
 * keeps the merged state. Offers steps leave loading, follow updates or step back on cancel. Any
 * state that is not Ready passes through with no action.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.domain.BookingOperation
import com.dormeria.feature.ride.creation.domain.OfferStatus
import com.dormeria.feature.ride.creation.domain.PaymentPrice
import com.dormeria.feature.ride.creation.domain.PaymentSelection
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.domain.solutionWithId
import com.dormeria.feature.ride.creation.utils.updateActiveBookingData
import com.dormeria.feature.ride.creation.utils.previousAfterCancel
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.getPaymentPrice
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.PaymentSelectionAction
import com.dormeria.lib.navigator.destination.Destination

import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class UpdateRideReducer(
    private val delegate: DefaultObserveRideDelegate,
    private val builder: PrimeBuilder.ChangesBuilder<State, DefaultObserveRideDelegate.Change, Action>
) : (State, DefaultObserveRideDelegate.Change.UpdateRide) -> Effect<State, Action> {
    override fun invoke(state: State, change: DefaultObserveRideDelegate.Change.UpdateRide): Effect<State, Action> {
        // with(builder) brings the builder's only and + helpers into scope, and every Effect below
        // is built with them.
        return with(builder) {
            when (state) {
                is State.Ready -> {
                    // Offers.Loading becomes an OfferList on its first update, while
                    // Offers.Cancelling ignores updates.
                    when (val step = state.step) {
                        is Step.Booking -> {
                            // Keeps the step's chosen solution id. Without one it takes the first
                            // offered solution, and it stays null when nothing is offered.
                            val solutionId = step.solutionId ?: change.rideData.offeredSolutions.firstOrNull()?.id

                            val isPaymentSelectionPresent =
                                step.info?.paymentSelection is PaymentSelection.Present
                            // Prices the solution picked above, so an already chosen solution wins
                            // over the first offered one.
                            val isPaymentCharged =
                                change.rideData.solutionWithId(solutionId).getPaymentPrice() is PaymentPrice.Charge

                            // A present selection is kept as it is. Otherwise a charged price
                            // gives Loading, which pairs with the LoadPaymentSetup action added
                            // below, and an uncharged price gives None.
                            val newPaymentSelection =
                                if (isPaymentSelectionPresent) step.info?.paymentSelection
                                else if (isPaymentCharged) PaymentSelection.Loading
                                else PaymentSelection.None

                            // An offer operation is started for a pending booking that needs no further
                            // payment selection, or for a cancelled ride whose solutions contain no DRT hop,
                            // as the incoming update tells
                            val shouldStartOffer =
                                (isPaymentSelectionPresent || newPaymentSelection == PaymentSelection.None) &&
                                    change.rideData.offerStatus is OfferStatus.Booking ||
                                    !change.rideData.offeredSolutions.hasHopWithDrt() &&
                                    change.rideData.offerStatus is OfferStatus.Cancelled

                            // An operation already on the step is never replaced. Offer is set
                            // only when there is none and shouldStartOffer holds.
                            val bookingOperation =
                                if (step.info?.bookingOperation != null) step.info?.bookingOperation
                                else if (shouldStartOffer) BookingOperation.Offer else null
                            state.updateActiveBookingData(
                                Step.Booking.ActiveBookingData(
                                    change.rideData,
                                    newPaymentSelection,
                                    bookingOperation
                                )
                            ).let { updatedState ->
                                updatedState.copy(
                                    step = updatedState.step.let {
                                        // solutionId is written back only if the step is still
                                        // Booking after updateActiveBookingData.
                                        if (it is Step.Booking) it.copy(solutionId = solutionId) else it
                                    }
                                )
                            }.let {
                                // The ride id and the old ride data come from the step as it was
                                // before this update.
                                val rideId = delegate.getRideId(step)
                                // Branch order matters. A booked ride navigates even if the cancel
                                // rule would also match, and cancelling wins over loading payment
                                // setup. Example: a charged solution, no selection, status not
                                // Booked and no DRT change takes the third branch.
                                when {
                                    change.rideData.offerStatus is OfferStatus.Booked && rideId != null -> {
                                        delegate.navigationEvents.accept(
                                            Destination.Ride.Status(
                                                rideId,
                                                false
                                            )
                                        )
                                        // Returns the state from before this update, so the merged
                                        // ride data, solution id and selection are not kept.
                                        state.only
                                    }

                                    delegate.shouldGoBackAndCancelRide(step.info?.rideData, change.rideData) -> {
                                        // Steps back from the unmerged state and emits the
                                        // change's cancellationSignal as the action.
                                        state.copy(
                                            step = step.previousAfterCancel()
                                        ) + change.cancellationSignal
                                    }

                                    // Same condition that set the selection to Loading above.
                                    isPaymentCharged && !isPaymentSelectionPresent ->
                                        it + PaymentSelectionAction.LoadPaymentSetup

                                    else -> it.only
                                }
                            }
                        }

                        is Step.Offers.Loading ->
                            state.copy(
                                step = Step.Offers.OfferList(
                                    mapViewport = step.mapViewport,
                                    rideId = step.rideId,
                                    rideData = change.rideData,
                                    optionsData = step.optionsData
                                )
                            ).only

                        is Step.Offers.Cancelling -> state.only

                        is Step.Offers.OfferList ->
                            if (delegate.shouldGoBackAndCancelRide(step.rideData, change.rideData)) {
                                // The cancel rule compares against the ride data the offer list
                                // already holds.
                                state.copy(step = step.previousAfterCancel()) + change.cancellationSignal
                            } else {
                                // Only the ride data is swapped; the map viewport, ride id and
                                // options stay as they were.
                                state.copy(step = step.copy(rideData = change.rideData)).only
                            }

                        else -> state.only
                    }
                }

                else -> Effect.WithAction(state, null)
            }
        }
    }
}
