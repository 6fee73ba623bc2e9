/*
 * Names the taps on the booked-rides menu as singleton AnalyticsRegularEvent objects, grouped by
 * tab: Active and Past hold the per-ride actions. The top-level objects cover the screen's back
 * button and its tab bar. The grouping interfaces are not supertypes of the objects, so they work
 * only as namespaces.
 */
package com.dormeria.lib.tracking.event

interface BookedRides {
    /**
     * Active mirrors Past but shortens "tomorrow" to "tom" and "support" to "supp" in its strings.
     * Code that pairs the two tabs must match them by object, not by deriving one string from the
     * other.
     */
    interface Active : BookedRides {
        object RebookCtaTap : AnalyticsRegularEvent("menu_bookedRides_active_rebook_cta_tap")
        object ReturnCtaTap : AnalyticsRegularEvent("menu_bookedRides_active_return_cta_tap")
        object TomorrowCtaTap : AnalyticsRegularEvent("menu_bookedRides_active_tom_cta_tap")
        object WeekCtaTap : AnalyticsRegularEvent("menu_bookedRides_active_week_cta_tap")
        object CloseCtaTap : AnalyticsRegularEvent("menu_bookedRides_active_close_cta_tap")
        object SupportCtaTap : AnalyticsRegularEvent("menu_bookedRides_active_supp_cta_tap")
    }

    interface Past : BookedRides {
        object RebookCtaTap : AnalyticsRegularEvent("menu_bookedRides_past_rebook_cta_tap")
        object ReturnCtaTap : AnalyticsRegularEvent("menu_bookedRides_past_return_cta_tap")
        object TomorrowCtaTap : AnalyticsRegularEvent("menu_bookedRides_past_tomorrow_cta_tap")
        object WeekCtaTap : AnalyticsRegularEvent("menu_bookedRides_past_week_cta_tap")
        object CloseCtaTap : AnalyticsRegularEvent("menu_bookedRides_past_close_cta_tap")
        object PtCtaTap : AnalyticsRegularEvent("menu_bookedRides_past_pt_cta_tap")
        object ReceiptCtaTap : AnalyticsRegularEvent("menu_bookedRides_past_receipt_cta_tap")
        object SupportCtaTap : AnalyticsRegularEvent("menu_bookedRides_past_support_cta_tap")
    }

    object BackCtaTap : AnalyticsRegularEvent("menu_bookedRides_back_cta_tap")

    /**
     * Each tab-bar tap name ends in "_tapbar", with no "_cta_tap". Active and Finished also have a
     * plain CTA and a "more" CTA, while Outstanding has only its tab-bar event.
     */
    object ActiveTapbarTap : AnalyticsRegularEvent("menu_bookedRides_active_tapbar")
    object ActiveCtaTap : AnalyticsRegularEvent("menu_bookedRides_active_cta_tap")
    object ActiveMoreCtaTap : AnalyticsRegularEvent("menu_bookedRides_active_more_cta_tap")

    object FinishedTapbarTap : AnalyticsRegularEvent("menu_bookedRides_finished_tapbar")
    object FinishedCtaTap : AnalyticsRegularEvent("menu_bookedRides_finished_cta_tap")
    object FinishedMoreCtaTap : AnalyticsRegularEvent("menu_bookedRides_finished_more_cta_tap")

    object OutstandingTapbarTap : AnalyticsRegularEvent("menu_bookedRides_outstanding_tapbar")
}
