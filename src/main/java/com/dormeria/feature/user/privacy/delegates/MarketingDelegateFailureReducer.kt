package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.Signal
import com.dormeria.feature.user.privacy.model.State
import com.dormeria.textref.TextRef

import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class MarketingDelegateFailureReducer(
    private val changesBuilder: PrimeBuilder.ChangesBuilder<State, MarketingDelegate.Change, Action>
): (
    State, MarketingDelegate.Change.Checked.Failure
) -> Effect<State, Action> {
    override operator fun invoke(
        state: State, change: MarketingDelegate.Change.Checked.Failure
    ): Effect<State, Action> = if (state !is State.Ready) {
        with(changesBuilder) { state.only }
    } else if (change.action === state.marketing?.operation?.action) {
        with(changesBuilder) {
            // Dropping the operation leaves enabled at its old value, so the switch returns to
            // where it was, and the server's message (else a generic error) is signalled.
            state.copy(
                marketing = state.marketing.copy(operation = null),
            ) + Signal.ShowError(
                change.message ?: genericError
            ).asAction()
        }
    } else {
        with(changesBuilder) { state.only }
    }
}
