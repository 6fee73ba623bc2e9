/*
 * Names the analytics events for the edit-passenger form with the same members as
 * PassengerAddOptions, only with edit in place of add in both the object names and the
 * option_passenger_edit_ strings. Each object is a parameterless singleton passing its fixed
 * string to AnalyticsRegularEvent. Each toggle has separate On and Off objects rather than one
 * event carrying the state.
 */
package com.dormeria.lib.tracking.event

@Suppress("ClassName")
object PassengerEditOptions {
    object PassengerEditAdultCtaTap : AnalyticsRegularEvent("option_passenger_edit_adult_cta_tap")
    object PassengerEditChildCtaTap : AnalyticsRegularEvent("option_passenger_edit_child_cta_tap")
    object PassengerEditInfantCtaTap : AnalyticsRegularEvent("option_passenger_edit_infant_cta_tap")
    /**
     * As in the add form, the strings shorten Ticket to pt, Walker to walk and Bahncard to BahnC,
     * so a new option needs matching entries in both files.
     */
    object PassengerEditTicketToggleOn : AnalyticsRegularEvent("option_passenger_edit_pt_toggle_on")
    object PassengerEditTicketToggleOff : AnalyticsRegularEvent("option_passenger_edit_pt_toggle_off")
    object PassengerEditWheelToggleOn : AnalyticsRegularEvent("option_passenger_edit_wheel_toggle_on")
    object PassengerEditWheelToggleOff : AnalyticsRegularEvent("option_passenger_edit_wheel_toggle_off")
    object PassengerEditBadgeToggleOn : AnalyticsRegularEvent("option_passenger_edit_badge_toggle_on")
    object PassengerEditBadgeToggleOff : AnalyticsRegularEvent("option_passenger_edit_badge_toggle_off")
    object PassengerEditBahncardToggleOn : AnalyticsRegularEvent("option_passenger_edit_BahnC_toggle_on")
    object PassengerEditBahncardToggleOff : AnalyticsRegularEvent("option_passenger_edit_BahnC_toggle_off")
    object PassengerEditWalkerToggleOn : AnalyticsRegularEvent("option_passenger_edit_walk_toggle_on")
    object PassengerEditWalkerToggleOff : AnalyticsRegularEvent("option_passenger_edit_walk_toggle_off")
    object PassengerEditConfirmCtaTap : AnalyticsRegularEvent("option_passenger_edit_confirm_cta_tap")
    object PassengerEditCancelCtaTap : AnalyticsRegularEvent("option_passenger_edit_cancel_cta_tap")

}
