/*
 * Ends a failed newsletter request for a Ready state that has a newsletter switch, if the failure
 * belongs to the switch's pending operation; otherwise the state passes through unchanged.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.Signal
import com.dormeria.feature.user.privacy.model.State

import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class NewsletterDelegateFailureReducer(
    private val changesBuilder: PrimeBuilder.ChangesBuilder<State, NewsletterDelegate.Change, Action>
): (
    State, NewsletterDelegate.Change.Checked.Failure
) -> Effect<State, Action> {
    override operator fun invoke(
        state: State, change: NewsletterDelegate.Change.Checked.Failure
    ): Effect<State, Action> = if (state !is State.Ready) {
        with(changesBuilder) { state.only }
    } else if (state.newsletter == null) {
        with(changesBuilder) { state.only }
    } else if (change.action == state.newsletter.operation?.action) {
        with(changesBuilder) {
            // Clearing the operation leaves enabled as it was before the request; a ShowError
            // signal is built only when the failure carries a message.
            state.copy(newsletter = state.newsletter.copy(operation = null)) +
                change.message
                    ?.let { Signal.ShowError(it).asAction() }
        }
    } else {
        with(changesBuilder) { state.only }
    }
}
