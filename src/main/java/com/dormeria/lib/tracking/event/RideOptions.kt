/*
 * Holds singleton tap events for the ride options screen, each passing a fixed option_-prefixed
 * string to AnalyticsRegularEvent. MenuFabTap, PositionFabTap and BackFabTap also exist in
 * RideOffers, so the outer object name tells them apart.
 */
package com.dormeria.lib.tracking.event

object RideOptions {
    object MenuFabTap : AnalyticsRegularEvent("option_menu_fab_tap")

    object PositionFabTap : AnalyticsRegularEvent("option_position_fab_tap")

    object OriginCtaTap : AnalyticsRegularEvent("option_origin_cta_tap")

    object BackFabTap : AnalyticsRegularEvent("option_back_fab_tap")

    object DestinationCtaTap : AnalyticsRegularEvent("option_destination_cta_tap")

    object DepartureCtaTap : AnalyticsRegularEvent("option_departure_cta_tap")

    object PassengerCtaTap : AnalyticsRegularEvent("option_passenger_cta_tap")

    object MoreOptionsToggleOn : AnalyticsRegularEvent("option_moreOptions_toggle_on")

    object MoreOptionsToggleOff : AnalyticsRegularEvent("option_moreOptions_toggle_off")

    object NextCtaTap : AnalyticsRegularEvent("option_next_cta_tap")
}
