/*
 * Groups tap events for the offers screen; every string starts with connect_ rather than the
 * object's own name, and the DRT and PT parts keep their upper case.
 */
package com.dormeria.lib.tracking.event

object RideOffers {
    object MenuFabTap : AnalyticsRegularEvent("connect_menu_fab_tap")

    object PositionFabTap : AnalyticsRegularEvent("connect_position_fab_tap")

    object BackFabTap : AnalyticsRegularEvent("connect_back_fab_tap")

    object SelectDRTCtaTap : AnalyticsRegularEvent("connect_select_DRT_cta_tap")

    object SelectDRTandPTCtaTap : AnalyticsRegularEvent("connect_select_DRTandPT_cta_tap")

    object SelectPTCtaTap : AnalyticsRegularEvent("connect_select_PT_cta_tap")
}
