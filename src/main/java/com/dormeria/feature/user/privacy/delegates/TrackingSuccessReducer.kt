/*
 * Applies a successful tracking check to a Ready state. If it matches the pending operation, the
 * switch takes the confirmed value, the operation clears and the user version updates.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.State

import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class TrackingSuccessReducer(
    private val changes: PrimeBuilder.ChangesBuilder<State, TrackingDelegate.Change, Action>,
) : (State, TrackingDelegate.Change.Checked.Success) -> Effect<State, Action> {

    override fun invoke(state: State, change: TrackingDelegate.Change.Checked.Success): Effect<State, Action> {
        // Non-Ready states are returned as they are, with no action.
        val currentState = state as? State.Ready ?: return Effect.WithAction(state, null)
        return with(changes) {
            // A success for a replaced action leaves the state untouched.
            if (change.action == currentState.tracking?.operation?.action) {
                currentState.copy(
                    userVersion = change.version,
                    tracking = currentState.tracking.copy(enabled = change.on, operation = null),
                ).only
            } else {
                currentState.only
            }
        }
    }
}
