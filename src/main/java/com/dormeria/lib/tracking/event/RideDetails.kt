/*
 * Declares singleton tap events for the ride details, footpath map, shuttle and ticket views. Each
 * object hands one fixed snake_case string to AnalyticsRegularEvent. The outer object only groups
 * names, so callers write RideDetails.RidePickupCtaTap. Nothing here holds state or needs a call
 * order.
 */
package com.dormeria.lib.tracking.event

object RideDetails {
    object RideBackFabTap : AnalyticsRegularEvent("ride_back_fab_tap")

    object RideFootpathPickupMapCtaTap : AnalyticsRegularEvent("ride_footpath_pickupMap_cta_tap")

    object RidePickupCtaTap : AnalyticsRegularEvent("ride_pickup_cta_tap")

    object RideShuttleCtaTap : AnalyticsRegularEvent("ride_shuttle_cta_tap")

    object RideDropOffCtaTap : AnalyticsRegularEvent("ride_dropoff_cta_tap")

    object RideFootpathDropoffMapCtaTap : AnalyticsRegularEvent("ride_footpath_dropoffMap_cta_tap")

    object RideDetailsCtaTap : AnalyticsRegularEvent("ride_details_cta_tap")

    object RideDetailsCancelRideCtaTap : AnalyticsRegularEvent("ride_details_cancelRide_cta_tap")

    object RideDetailsBackFabTap : AnalyticsRegularEvent("ride_details_back_fab_tap")

    object RideShuttleCallDriverCtaTap : AnalyticsRegularEvent("ride_shuttle_callDriver_cta_tap")

    /**
     * The string prefix is dialogue_, not ride_, and it is spelled differently from the Dialog in
     * the object name, so search by the string rather than the name when looking for this event.
     */
    object DialogCallDriverCallCtaTap : AnalyticsRegularEvent("dialogue_callDriver_call_cta_tap")

    object DialogCallDriverCancelCtaTap : AnalyticsRegularEvent("dialogue_callDriver_cancel_cta_tap")

    object RideArrivedPickupCtaTap : AnalyticsRegularEvent("ride_arrived_pickup_cta_tap")

    object RideArrivedDropoffCtaTap : AnalyticsRegularEvent("ride_arrived_dropoff_cta_tap")

    object RideTicketCtaTap : AnalyticsRegularEvent("ride_ticket_cta_tap")

    object RideTicketCloseCtaTap : AnalyticsRegularEvent("ride_ticket_close_cta_tap")
}
