/*
 * Applies a confirmed receipt update to a Ready state with a receipt switch when the result's
 * action equals the action pending on that switch; other states and stale results leave the state
 * unchanged.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.State

import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class ReceiptDelegateSuccessReducer(
    private val changesBuilder: PrimeBuilder.ChangesBuilder<State, ReceiptDelegate.Change, Action>
): (
    State, ReceiptDelegate.Change.Checked.Success
) -> Effect<State, Action> {
    override operator fun invoke(
        state: State, change: ReceiptDelegate.Change.Checked.Success
    ): Effect<State, Action> = if (state !is State.Ready) {
        with(changesBuilder) { state.only }
    } else if (state.receipt == null) {
        with(changesBuilder) { state.only }
    } else if (change.action == state.receipt.operation?.action) {
        with(changesBuilder) {
            // userVersion takes the version from the reply; enabled takes the confirmed value, and
            // the finished operation is removed.
            state.copy(
                userVersion = change.version,
                receipt = state.receipt.copy(
                    enabled = change.on,
                    operation = null
                )
            ).only
        }
    } else {
        with(changesBuilder) { state.only }
    }
}
