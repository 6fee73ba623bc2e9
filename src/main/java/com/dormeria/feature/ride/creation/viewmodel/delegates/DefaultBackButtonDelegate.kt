/*
 * Handles the ride-creation back button: it derives whether the button shows and turns clicks into
 * state changes or navigation. onBackButtonClicked feeds Change.BackButtonClicked into the
 * injected knot. The reducer registered in registerPrime then decides from the state and step
 * whether to go to the previous step, start cancelling the ride, ignore the click, or emit
 * Action.NavigateBack. The NavigateBack watcher publishes a Unit on actionNavigateBack. Visibility
 * comes from the same knot's state stream.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.BookingOperation
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.previous
import com.dormeria.feature.ride.creation.utils.updateBookingOperation
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.event.EventPublisher
import com.dormeria.lib.knot.PrimeRegistrar
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import javax.inject.Inject

@RideCreationScope
internal class DefaultBackButtonDelegate @Inject constructor(
    private val knot: CompositeKnot<State>
) : BackButtonClickDelegate,
    BackButtonVisibilityDelegate,
    NavigateBackDelegate,
    PrimeRegistrar<State> {

    internal sealed class Change {
        object BackButtonClicked : Change()
    }

    /**
     * The back button shows only in Ready; distinctUntilChanged emits only when visibility changes.
     */
    override val backButtonVisible: Observable<Boolean> =
        knot.state
            .map { state -> state is State.Ready }
            .distinctUntilChanged()

    private val navigateBackEvents = EventPublisher.create<Unit>()

    override val actionNavigateBack: Observable<Unit> = navigateBackEvents.events

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                reduce<Change.BackButtonClicked> {
                    when (val state = this) {
                        is State.Starting -> {
                            // In Starting a click always leaves the flow.
                            state + Action.NavigateBack
                        }

                        is State.Ready -> {
                            // A null from previous() means there is no earlier step, and the else
                            // branch below then leaves the flow.
                            val previousStep = state.step.previous()

                            when {
                                previousStep != null -> {
                                    // For multi-solution products, backing out of the offer list
                                    // cancels the ride behind it. The step becomes Cancelling and
                                    // keeps the options, viewport and ride id, and CancelRide
                                    // carries the ride version.
                                    if (state.product.supportsMultipleBookingSolutions && state.step is Step.Offers.OfferList) {
                                        state.copy(
                                            step = Step.Offers.Cancelling(
                                                state.step.optionsData,
                                                state.step.mapViewport,
                                                state.step.rideId
                                            )
                                        ) + Action.CancelRide(state.step.rideId, state.step.rideData.rideVersion)
                                    } else if (state.product.supportsMultipleBookingSolutions && state.step is Step.Offers.Cancelling) {
                                        // Cancellation already in progress, ignore
                                        state.only
                                    } else if (!state.product.supportsMultipleBookingSolutions && state.step is Step.Booking && state.step.info != null) {
                                        // A second click while the cancel is pending is ignored,
                                        // so CancelRide goes out only once per cancellation.
                                        if (state.step.info.bookingOperation is BookingOperation.Cancelling) {
                                            // Cancellation already in progress, ignore
                                            state.only
                                        } else {
                                            // A single-solution booking that has info marks its
                                            // booking operation as Cancelling and requests the
                                            // cancel with the info's ride version.
                                            state.updateBookingOperation(BookingOperation.Cancelling) + Action.CancelRide(
                                                state.step.rideId,
                                                state.step.info.rideData.rideVersion
                                            )
                                        }
                                    } else {
                                        // Every other case just moves back one step with no
                                        // action, for example a Booking step whose info is null.
                                        state.copy(step = previousStep).only
                                    }
                                }

                                else -> {
                                    state + Action.NavigateBack
                                }
                            }
                        }
                    }
                }
            }
            actions {
                watch<Action.NavigateBack> {
                    navigateBackEvents.publish(Unit)
                }
            }
        }
    }

    override fun onBackButtonClicked() {
        // Clicks go through the constructor's knot. Inside registerPrime, the parameter of the
        // same name shadows it.
        knot.change.accept(Change.BackButtonClicked)
    }
}
