/*
 * Reduces a failed tracking check against a Ready state. If the failure belongs to the pending
 * operation, that operation is cleared and, when the failure has a message, a ShowError signal is
 * sent as an action.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.Signal
import com.dormeria.feature.user.privacy.model.State

import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class TrackingFailureReducer(
    private val changes: PrimeBuilder.ChangesBuilder<State, TrackingDelegate.Change, Action>,
) : (State, TrackingDelegate.Change.Checked.Failure) -> Effect<State, Action> {

    override fun invoke(state: State, change: TrackingDelegate.Change.Checked.Failure): Effect<State, Action> {
        // Non-Ready states pass through unchanged, with no action.
        val currentState = state as? State.Ready ?: return Effect.WithAction(state, null)
        return with(changes) {
            // Only the failure for the currently pending action applies, so a late result from an
            // earlier operation is ignored.
            if (change.action == currentState.tracking?.operation?.action) {
                // The pending operation is dropped; the switch keeps its previous value.
                currentState.copy(tracking = currentState.tracking.copy(operation = null)) +
                    change.message?.let { message -> Signal.ShowError(message).asAction() }
            } else {
                // A mismatched failure leaves the state as it is.
                currentState.only
            }
        }
    }
}
