/*
 * Turns vehicle-details changes into a new state, plus an optional action for the Knot store.
 * callRequested is true while a driver call is pending. A call success, a call error or a ride
 * update clears it.
 */
package com.dormeria.ui.screens.ride.vehicle

import com.dormeria.ui.screens.ride.vehicle.DefaultVehicleDetailsViewModel.Action
import com.dormeria.ui.screens.ride.vehicle.DefaultVehicleDetailsViewModel.Change
import com.dormeria.ui.screens.ride.vehicle.DefaultVehicleDetailsViewModel.State
import de.halfbit.knot.Effect
import de.halfbit.knot.KnotBuilder

/**
 * The model is kept so that a RequestCall change can pass its rideUpdates to the RequestCall
 * action.
 */
class ChangeReducer(
    private val changes: KnotBuilder.ChangesBuilder<State, Change, Action>,
    private val model: DefaultVehicleDetailsViewModel
) : (State, Change) -> Effect<State, Action> {
    /**
     * Inside the changes builder, .only means a state with no action, and state + action adds one.
     * A null error message gives a null action, so no DisplayRequestCallResult is made.
     */
    override fun invoke(state: State, change: Change): Effect<State, Action> = with(changes) {
        when (change) {
            is Change.RideUpdate ->
                state.copy(
                    rideResponse = change.rideResponse,
                    callRequested = false
                ).only

            is Change.RequestCall ->
                state.copy(callRequested = true) +
                    Action.RequestCall(model.rideUpdates)

            is Change.RequestCall.Error ->
                state.copy(callRequested = false) +
                    change.message?.let(Action::DisplayRequestCallResult)

            is Change.RequestCall.Success ->
                state.copy(callRequested = false) +
                    Action.DisplayRequestCallResult(change.result)
        }
    }
}
