/*
 * Three states for the privacy screen, of which only Ready carries data, so code that reads a
 * switch or the user's version must first match Ready.
 */
package com.dormeria.feature.user.privacy.model

/**
 * The privacy settings: nothing until the user's data arrives, then each switch the user has
 * (null: not offered), with the user's version for the next change.
 */
sealed class State {
    object Initial : State()

    data class Ready(
        val privacyPolicyUrl: String?,
        val userVersion: Int,
        val userEmail: String?,
        val receipt: Switch?,
        val newsletter: Switch?,
        val marketing: Switch?,
        val tracking: Switch?,
        val marketingNotificationsDisabled: Boolean,
    ) : State()

    object Completed : State()
}
