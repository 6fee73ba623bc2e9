/*
 * Names the analytics events for the passenger options screen, each a singleton passing a fixed
 * option_passenger_ string to AnalyticsRegularEvent; the add and edit form events sit in
 * PassengerAddOptions and PassengerEditOptions.
 */
package com.dormeria.lib.tracking.event

@Suppress("ClassName")
object PassengerOptions {
    object PassengerBackCtaTap : AnalyticsRegularEvent("option_passenger_back_cta_tap")
    object PassengerEditListitemTap : AnalyticsRegularEvent("option_passenger_edit_listitem_tap")
    object PassengerRemoveIconTap : AnalyticsRegularEvent("option_passenger_remove_icon_tap")
    object PassengerAddFabTap : AnalyticsRegularEvent("option_passenger_add_fab_tap")
}
