/*
 * Names the analytics events for the add-passenger form, one singleton per tap or toggle state,
 * each passing a fixed string beginning option_passenger_add_ to AnalyticsRegularEvent. The
 * enclosing object is only a namespace and holds no state. The events carry no parameters, so a
 * toggle's new state is told apart only by choosing the On or Off object.
 */
package com.dormeria.lib.tracking.event

@Suppress("ClassName")
object PassengerAddOptions {
    object PassengerAddAdultCtaTap : AnalyticsRegularEvent("option_passenger_add_adult_cta_tap")
    object PassengerAddChildCtaTap : AnalyticsRegularEvent("option_passenger_add_child_cta_tap")
    object PassengerAddInfantCtaTap : AnalyticsRegularEvent("option_passenger_add_infant_cta_tap")
    /**
     * Some string segments differ from the object names: Ticket becomes pt, Walker becomes walk,
     * and Bahncard becomes BahnC with capitals, so search for events by their string rather than
     * by object name.
     */
    object PassengerAddTicketToggleOn : AnalyticsRegularEvent("option_passenger_add_pt_toggle_on")
    object PassengerAddTicketToggleOff : AnalyticsRegularEvent("option_passenger_add_pt_toggle_off")
    object PassengerAddWheelToggleOn : AnalyticsRegularEvent("option_passenger_add_wheel_toggle_on")
    object PassengerAddWheelToggleOff : AnalyticsRegularEvent("option_passenger_add_wheel_toggle_off")
    object PassengerAddBadgeToggleOn : AnalyticsRegularEvent("option_passenger_add_badge_toggle_on")
    object PassengerAddBadgeToggleOff : AnalyticsRegularEvent("option_passenger_add_badge_toggle_off")
    object PassengerAddBahncardToggleOn : AnalyticsRegularEvent("option_passenger_add_BahnC_toggle_on")
    object PassengerAddBahncardToggleOff : AnalyticsRegularEvent("option_passenger_add_BahnC_toggle_off")
    object PassengerAddWalkerToggleOn : AnalyticsRegularEvent("option_passenger_add_walk_toggle_on")
    object PassengerAddWalkerToggleOff : AnalyticsRegularEvent("option_passenger_add_walk_toggle_off")
    object PassengerAddConfirmCtaTap : AnalyticsRegularEvent("option_passenger_add_confirm_cta_tap")
    object PassengerAddCancelCtaTap : AnalyticsRegularEvent("option_passenger_add_cancel_cta_tap")

}
