/*
 * Groups singleton analytics events for the additional-passenger flow of a ride. Each nested
 * object passes a fixed name string to the AnalyticsRegularEvent constructor and adds nothing
 * else. The events form three sets: the overview screen, an add view and an edit view. The add and
 * edit sets hold the same fifteen actions with matching suffixes, so a change to one set usually
 * needs the same change in the other.
 */
package com.dormeria.lib.tracking.event

/**
 * Serves only as a namespace. Object names exist only on the Kotlin side: renaming an object keeps
 * its string, while editing a string changes the value handed to AnalyticsRegularEvent.
 */
object RideAdditionalPassenger {
    /**
     * The overview events use the prefix "ride_additionalPsg_", while the add and edit events
     * below use "ride_addPsg_".
     */
    object FabTap : AnalyticsRegularEvent("ride_additionalPsg_fab_tap")
    object OverviewBack : AnalyticsRegularEvent("ride_additionalPsg_overview_back")
    object OverviewConfirm : AnalyticsRegularEvent("ride_additionalPsg_overview_confirm")
    object OverviewAdd : AnalyticsRegularEvent("ride_additionalPsg_overview_add")

    object AddViewAdult : AnalyticsRegularEvent("ride_addPsg_addview_adult")
    object AddViewChild : AnalyticsRegularEvent("ride_addPsg_addview_child")
    object AddViewInfant : AnalyticsRegularEvent("ride_addPsg_addview_infant")
    /**
     * Each toggle is split into an On object and an Off object rather than one event with a state,
     * so the toggle's state is carried by which object is chosen, not by a parameter.
     */
    object AddViewPtTicketToggleOn : AnalyticsRegularEvent("ride_addPsg_addview_PtTicket_toggleOn")
    object AddViewPtTicketToggleOff : AnalyticsRegularEvent("ride_addPsg_addview_PtTicket_toggleOff")
    object AddViewWheelCToggleOn : AnalyticsRegularEvent("ride_addPsg_addview_wheelC_toggleOn")
    object AddViewWheelCToggleOff : AnalyticsRegularEvent("ride_addPsg_addview_wheelC_toggleOff")
    object AddViewBlueBToggleOn : AnalyticsRegularEvent("ride_addPsg_addview_blueB_toggleOn")
    object AddViewBlueBToggleOff : AnalyticsRegularEvent("ride_addPsg_addview_blueB_toggleOff")
    object AddViewBahnCToggleOn : AnalyticsRegularEvent("ride_addPsg_addview_BahnC_toggleOn")
    object AddViewBahnCToggleOff : AnalyticsRegularEvent("ride_addPsg_addview_BahnC_toggleOff")
    object AddViewWalkerToggleOn : AnalyticsRegularEvent("ride_addPsg_addview_Walk_toggleOn")
    object AddViewWalkerToggleOff : AnalyticsRegularEvent("ride_addPsg_addview_Walk_toggleOff")
    object AddViewConfirm : AnalyticsRegularEvent("ride_addPsg_addview_confirm")
    object AddViewCancel : AnalyticsRegularEvent("ride_addPsg_addview_cancel")

    /**
     * Mirrors the add-view events one for one; the strings differ only in the "ediview" segment
     * where the add events have "addview".
     */
    object EditViewAdult : AnalyticsRegularEvent("ride_addPsg_ediview_adult")
    object EditViewChild : AnalyticsRegularEvent("ride_addPsg_ediview_child")
    object EditViewInfant : AnalyticsRegularEvent("ride_addPsg_ediview_infant")
    object EditViewPtTicketToggleOn : AnalyticsRegularEvent("ride_addPsg_ediview_PtTicket_toggleOn")
    object EditViewPtTicketToggleOff : AnalyticsRegularEvent("ride_addPsg_ediview_PtTicket_toggleOff")
    object EditViewWheelCToggleOn : AnalyticsRegularEvent("ride_addPsg_ediview_wheelC_toggleOn")
    object EditViewWheelCToggleOff : AnalyticsRegularEvent("ride_addPsg_ediview_wheelC_toggleOff")
    object EditViewBlueBToggleOn : AnalyticsRegularEvent("ride_addPsg_ediview_blueB_toggleOn")
    object EditViewBlueBToggleOff : AnalyticsRegularEvent("ride_addPsg_ediview_blueB_toggleOff")
    object EditViewBahnCToggleOn : AnalyticsRegularEvent("ride_addPsg_ediview_BahnC_toggleOn")
    object EditViewBahnCToggleOff : AnalyticsRegularEvent("ride_addPsg_ediview_BahnC_toggleOff")
    object EditViewWalkerToggleOn : AnalyticsRegularEvent("ride_addPsg_ediview_Walk_toggleOn")
    object EditViewWalkerToggleOff : AnalyticsRegularEvent("ride_addPsg_ediview_Walk_toggleOff")
    object EditViewConfirm : AnalyticsRegularEvent("ride_addPsg_ediview_confirm")
    object EditViewCancel : AnalyticsRegularEvent("ride_addPsg_ediview_cancel")
}
