/*
 * Handles a cancel click on the offers screen. A Ready state on an offers step switches to the
 * Cancelling step, keeping the options, viewport and ride id, and is paired with one follow-up
 * action. Every other state comes back unchanged with no action.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.viewmodel.Action
import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

/**
 * Moves an offers step into the cancelling step. A ride that already has offers gets cancelled,
 * otherwise the user is navigated back.
 */
internal class CancelClickedReducer(
    private val changesBuilder: PrimeBuilder.ChangesBuilder<State, DefaultRideOfferDelegate.Change, Action>
) : (State, DefaultRideOfferDelegate.Change.CancelClicked) -> Effect<State, Action> {
    override fun invoke(
        state: State,
        @Suppress("UNUSED_PARAMETER") change: DefaultRideOfferDelegate.Change.CancelClicked
    ): Effect<State, Action> {
        return with(changesBuilder) {
            // Outside a Ready state or an offers step the click is ignored: the state is returned
            // as is, and the null action means nothing is performed.
            val readyState = state as? State.Ready ?: return Effect.WithAction(state, null)
            val offersStep = readyState.step as? Step.Offers ?: return Effect.WithAction(state, null)
            // Only OfferList carries ride data, so only it can supply the ride version that the
            // cancel needs. Loading and Cancelling steps fall back to NavigateBack.
            val action: Action = (offersStep as? Step.Offers.OfferList)?.let { offerList ->
                Action.CancelRide(offersStep.rideId, offerList.rideData.rideVersion)
            } ?: Action.NavigateBack
            val cancellingStep = Step.Offers.Cancelling(
                offersStep.optionsData,
                offersStep.mapViewport,
                offersStep.rideId
            )
            // The plus operator comes from the changes builder brought into scope by with, and
            // combines the new state and the action into one Effect.
            readyState.copy(step = cancellingStep) + action
        }
    }
}
