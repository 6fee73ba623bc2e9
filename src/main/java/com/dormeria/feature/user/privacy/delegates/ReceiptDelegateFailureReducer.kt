/*
 * Handles a failed receipt update: for a Ready state whose receipt switch is still waiting on the
 * failed action, the operation is cleared; in every other case the state is returned as is.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.Signal
import com.dormeria.feature.user.privacy.model.State

import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class ReceiptDelegateFailureReducer(
    private val changesBuilder: PrimeBuilder.ChangesBuilder<State, ReceiptDelegate.Change, Action>
): (
    State, ReceiptDelegate.Change.Checked.Failure
) -> Effect<State, Action> {
    override operator fun invoke(
        state: State, change: ReceiptDelegate.Change.Checked.Failure
    ): Effect<State, Action> = if (state !is State.Ready) {
        with(changesBuilder) { state.only }
    } else if (state.receipt == null) {
        with(changesBuilder) { state.only }
    } else if (change.action == state.receipt.operation?.action) {
        with(changesBuilder) {
            // enabled is not touched, so the switch stays at its value from before the request;
            // without a message, no error signal is built.
            state.copy(receipt = state.receipt.copy(operation = null)) +
                change.message
                    ?.let { Signal.ShowError(it).asAction() }
        }
    } else {
        with(changesBuilder) { state.only }
    }
}
