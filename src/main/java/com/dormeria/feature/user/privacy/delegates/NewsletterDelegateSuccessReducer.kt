/*
 * Commits a confirmed newsletter change to a Ready state that has a newsletter switch, provided
 * the result's action equals the action of the switch's pending operation; any other state or
 * result is returned unchanged.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.State

import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class NewsletterDelegateSuccessReducer(
    private val changesBuilder: PrimeBuilder.ChangesBuilder<State, NewsletterDelegate.Change, Action>
): (
    State, NewsletterDelegate.Change.Checked.Success
) -> Effect<State, Action> {
    override operator fun invoke(
        state: State, change: NewsletterDelegate.Change.Checked.Success
    ): Effect<State, Action> = if (state !is State.Ready) {
        with(changesBuilder) { state.only }
    } else if (state.newsletter == null) {
        with(changesBuilder) { state.only }
    } else if (change.action == state.newsletter.operation?.action) {
        // Actions are compared with ==, so an equal action counts as a match, not just the same
        // object.
        with(changesBuilder) {
            // The server's version becomes userVersion, and enabled takes the confirmed value
            // while the operation is cleared.
            state.copy(
                userVersion = change.version,
                newsletter = state.newsletter.copy(
                    enabled = change.enabled,
                    operation = null
                )
            ).only
        }
    } else {
        with(changesBuilder) { state.only }
    }
}
