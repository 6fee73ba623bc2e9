/*
 * Holds singleton analytics events for the ride booking screen, each an object passing a fixed
 * "booking_" name to AnalyticsRegularEvent. They cover floating-button taps, the main
 * call-to-action taps, footpath map taps, the payment-change choices and the done step after
 * booking.
 */
package com.dormeria.lib.tracking.event

object RideBooking {
    object MenuFabTap : AnalyticsRegularEvent("booking_menu_fab_tap")
    object PositionFabTap : AnalyticsRegularEvent("booking_position_fab_tap")
    object BackFabTap : AnalyticsRegularEvent("booking_back_fab_tap")

    object BookCtaTap : AnalyticsRegularEvent("booking_book_cta_tap")
    object PickupCtaTap : AnalyticsRegularEvent("booking_pickup_cta_tap")
    object DropoffCtaTap : AnalyticsRegularEvent("booking_dropoff_cta_tap")

    object FootpathPickupMapCtaTap : AnalyticsRegularEvent("booking_footpath_pickup_Map_cta_tap")
    object FootpathDropoffMapCtaTap : AnalyticsRegularEvent("booking_footpath_dropoff_Map_cta_tap")

    /**
     * Each payment option below has its own object, and all share the "booking_changePayment_"
     * prefix; ChangePaymentCancelTap ends in "_tap" rather than "_cta_tap".
     */
    object ChangePaymentCtaTap : AnalyticsRegularEvent("booking_changePayment_cta_tap")
    object ChangePaymentSCreditsCtaTap : AnalyticsRegularEvent("booking_changePayment_SCredits_cta_tap")
    object ChangePaymentSEPACtaTap : AnalyticsRegularEvent("booking_changePayment_SEPA_cta_tap")
    object ChangePaymentCashCtaTap : AnalyticsRegularEvent("booking_changePayment_Cash_cta_tap")
    object ChangePaymentCCCtaTap : AnalyticsRegularEvent("booking_changePayment_CC_cta_tap")
    object ChangePaymentPaypalCtaTap : AnalyticsRegularEvent("booking_changePayment_PayPal_cta_tap")
    object ChangePaymentCancelTap : AnalyticsRegularEvent("booking_changePayment_cancel_tap")

    object BookingDoneCtaTap : AnalyticsRegularEvent("booking_booked_done_cta_tap")
}
