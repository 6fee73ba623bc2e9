/*
 * Merges observed privacy data into the screen state. From Initial it builds a fresh Ready state,
 * and from Ready it updates each field, with the switches going through copyNullableSwitch. A
 * Completed state ignores the data.
 */
package com.dormeria.feature.user.privacy.delegates

import com.dormeria.feature.user.privacy.model.Action
import com.dormeria.feature.user.privacy.model.State
import com.dormeria.feature.user.privacy.model.Switch

import de.halfbit.knot.Effect
import de.halfbit.knot.PrimeBuilder

internal class ObservePrivacyDataReducer(
    private val changesBuilder: PrimeBuilder.ChangesBuilder<State, ObservePrivacyDataDelegate.Change, Action>
) : (State, ObservePrivacyDataDelegate.Change.PrivacyDataSuccess) -> Effect<State, Action> {
    override fun invoke(
        state: State,
        change: ObservePrivacyDataDelegate.Change.PrivacyDataSuccess
    ): Effect<State, Action> = if (state == State.Initial) {
        with(changesBuilder) {
            // On first data, a flag missing from the data leaves its switch null rather than
            // creating one.
            State.Ready(
                privacyPolicyUrl = change.data.privacyPolicyUrl,
                userVersion = change.data.userVersion,
                userEmail = change.data.userEmail,
                receipt = change.data.receipt
                    ?.let { Switch(it) },
                newsletter = change.data.newsletter
                    ?.let { Switch(it) },
                marketing = change.data.marketing
                    ?.let { Switch(it) },
                marketingNotificationsDisabled = change.data.marketing == true && !change.data.marketingNotificationsEnabled,
                tracking = change.data.tracking
                    ?.let { Switch(it) }
            ).only
        }
    } else if (state is State.Ready) {
        // True only when marketing is on and its notifications are off: marketing = true with
        // notificationsEnabled = false gives true, while marketing false or null gives false.
        val marketingNotificationsDisabled = change.data.marketing == true && !change.data.marketingNotificationsEnabled
        val new: State.Ready = state.copy(
            privacyPolicyUrl = change.data.privacyPolicyUrl,
            userVersion = change.data.userVersion,
            userEmail = change.data.userEmail,
            receipt = state.receipt.copyNullableSwitch(change.data.receipt),
            newsletter = state.newsletter.copyNullableSwitch(change.data.newsletter),
            marketing = state.marketing.copyNullableSwitch(change.data.marketing),
            marketingNotificationsDisabled = marketingNotificationsDisabled,
            tracking = state.tracking.copyNullableSwitch(change.data.tracking)
        )

        // When nothing changed, the existing state object is returned rather than the equal copy.
        if (state == new) {
            with(changesBuilder) { state.only }
        } else {
            with(changesBuilder) { new.only }
        }
    } else if (state is State.Completed) {
        with(changesBuilder) { state.only }
    } else {
        // Any other State type falls through to this exception.
        throw NoWhenBranchMatchedException()
    }
}
