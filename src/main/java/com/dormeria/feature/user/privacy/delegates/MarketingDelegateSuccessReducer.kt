/*
 * Applies a confirmed marketing switch change to a Ready state when the result belongs to the
 * switch's pending operation; anything else leaves the state as it is.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.State

import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class MarketingDelegateSuccessReducer(
    private val changesBuilder: PrimeBuilder.ChangesBuilder<State, MarketingDelegate.Change, Action>
): (
    State, MarketingDelegate.Change.Checked.Success
) -> Effect<State, Action> {
    override operator fun invoke(
        state: State, change: MarketingDelegate.Change.Checked.Success
    ): Effect<State, Action> = if (state !is State.Ready) {
        with(changesBuilder) { state.only }
    } else if (change.action === state.marketing?.operation?.action) {
        with(changesBuilder) {
            state.copy(
                marketingNotificationsDisabled = !change.notificationsEnabled && change.on,
                marketing = state.marketing.copy(
                    enabled = change.on,
                    operation = null,
                )
            ).only
        }
    } else {
        with(changesBuilder) { state.only }
    }
}
