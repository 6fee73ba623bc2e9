/*
 * Declares one singleton per tracked screen, each handing a fixed camelCase string to
 * AnalyticsScreenEvent rather than AnalyticsRegularEvent. Unlike the tap events, these strings
 * carry no prefix or action suffix. Each object is a single shared instance, so an equality or is
 * check against, for example, Screen.Rating matches every use of it.
 */
package com.dormeria.lib.tracking.event

object Screen {
    object StartState : AnalyticsScreenEvent("startState")

    object OptionState : AnalyticsScreenEvent("optionState")

    object TimeSelection : AnalyticsScreenEvent("timeSelection")

    object SetOrigin : AnalyticsScreenEvent("setOrigin")

    object SetOriginForm : AnalyticsScreenEvent("setOriginForm")

    object SetDestination : AnalyticsScreenEvent("setDestination")

    object SetDestinationForm : AnalyticsScreenEvent("setDestinationForm")

    object RideEvent : AnalyticsScreenEvent("rideEvent")

    object BookingOverview : AnalyticsScreenEvent("bookingOverview")

    object Rating : AnalyticsScreenEvent("rating")

    object Referrals : AnalyticsScreenEvent("referrals")

    object MenuDrawer : AnalyticsScreenEvent("menuDrawer")

    object Legal : AnalyticsScreenEvent("legal")

    object Support : AnalyticsScreenEvent("support")

    object Passes : AnalyticsScreenEvent("passes")

    object BuyCredits : AnalyticsScreenEvent("buyCredits")

    object Payment : AnalyticsScreenEvent("payment")

    object Methods : AnalyticsScreenEvent("methods")

    /**
     * The three BookedRides objects differ only in their Outstanding, Active or Finished suffix,
     * which gives each of them a string of its own.
     */
    object BookedRidesOutstanding : AnalyticsScreenEvent("bookedRidesOutstanding")

    object BookedRidesActive : AnalyticsScreenEvent("bookedRidesActive")

    object BookedRidesFinished : AnalyticsScreenEvent("bookedRidesFinished")

    object Account : AnalyticsScreenEvent("account")

    object PrivacySettings : AnalyticsScreenEvent("privacySettings")

    object ProductSwitch : AnalyticsScreenEvent("productSwitch")
}
