/*
 * Taps the account content sends to its fragment, which turns each one into tracking and
 * navigation.
 */
package com.dormeria.ui.screens.account.manage

/**
 * What the user tapped on the account screen.
 */
sealed class ClickEvent {
    object OnBackPressed : ClickEvent()
    object OnNamePressed : ClickEvent()
    object OnPhoneNumberPressed : ClickEvent()
    object OnEmailPressed : ClickEvent()
    object OnPrivacyPolicyPressed : ClickEvent()
    object OnDeleteUserPressed : ClickEvent()
    /**
     * Carries the support address so the fragment can pass it to the concessionary fare screen.
     */
    data class OnConcessionaryFarePressed(val supportEmail: String) : ClickEvent()
}
