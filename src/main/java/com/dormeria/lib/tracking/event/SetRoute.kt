/*
 * Defines a fixed catalogue of analytics event identifiers for setting a route, each a Kotlin
 * singleton object that passes one string literal to the AnalyticsRegularEvent constructor. The
 * enclosing SetRoute object holds no state and only namespaces the events, so callers refer to
 * them as SetRoute.Name. Nothing here requires any call order. Most strings share the setRoute_
 * prefix, and origin and destination events come as mirrored pairs.
 */
package com.dormeria.lib.tracking.event

/**
 * Each nested object is created once, so every reference to an event shares one instance. The
 * string literal, not the Kotlin object name, is what AnalyticsRegularEvent receives, so renaming
 * an object leaves its string unchanged.
 */
object SetRoute {

    /**
     * Menu, position and back FAB events each form a trio: one plain tap plus an origin and a
     * destination variant. The three blocks follow the same naming shape.
     */
    object MenuFabTap : AnalyticsRegularEvent("setRoute_menu_fab_tap")
    object OriginMenuFabTap : AnalyticsRegularEvent("setRoute_origin_menu_fab_tap")
    object DestinationMenuFabTap : AnalyticsRegularEvent("setRoute_destination_menu_fab_tap")

    object PositionFabTap : AnalyticsRegularEvent("setRoute_position_fab_tap")
    object OriginPositionFabTap : AnalyticsRegularEvent("setRoute_origin_position_fab_tap")
    object DestinationPositionFabTap : AnalyticsRegularEvent("setRoute_destination_position_fab_tap")

    /**
     * Any new FAB here would follow the same pattern: a plain event plus origin and destination
     * variants whose strings insert origin_ or destination_ after setRoute_.
     */
    object BackFabTap : AnalyticsRegularEvent("setRoute_back_fab_tap")
    object OriginBackFabTap : AnalyticsRegularEvent("setRoute_origin_back_fab_tap")
    object DestinationBackFabTap : AnalyticsRegularEvent("setRoute_destination_back_fab_tap")

    /**
     * SetTimeNow and SetTimeLater use setTimeNow and setTimeLater as one camel-cased segment,
     * unlike the underscore-separated words around them.
     */
    object SetTimeNowCtaTap : AnalyticsRegularEvent("setRoute_setTimeNow_cta_tap")
    object SetTimeLaterCtaTap : AnalyticsRegularEvent("setRoute_setTimeLater_cta_tap")
    /**
     * The departure, arrival, previous-day, next-day, cancel and apply picker events use the
     * option_timepick_ prefix rather than setRoute_. Anything that groups events by string prefix
     * must account for both prefixes.
     */
    object TimepickerDepartureCtaTap : AnalyticsRegularEvent("option_timepick_departure_cta_tap")
    object TimepickerArrivalCtaTap : AnalyticsRegularEvent("option_timepick_arrival_cta_tap")
    object TimepickerPrevDayCtaTap : AnalyticsRegularEvent("option_timepick_prevDay_cta_tap")
    object TimepickerNextDayCtaTap : AnalyticsRegularEvent("option_timepick_nextDay_cta_tap")
    /**
     * The now, 30Min and 1h picker events keep the setRoute_timepicker_ prefix, so the timepicker
     * events are split across two prefixes.
     */
    object TimepickerNowCtaTap : AnalyticsRegularEvent("setRoute_timepicker_now_cta_tap")
    object Timepicker30MinCtaTap : AnalyticsRegularEvent("setRoute_timepicker_30Min_cta_tap")
    object Timepicker1hCtaTap : AnalyticsRegularEvent("setRoute_timepicker_1h_cta_tap")
    object TimepickerCancelCtaTap : AnalyticsRegularEvent("option_timepick_cancel_cta_tap")
    object TimepickerApplyCtaTap : AnalyticsRegularEvent("option_timepick_apply_cta_tap")

    object OriginFormTap : AnalyticsRegularEvent("setRoute_origin_form_tap")

    /**
     * Origin form events use the segment originForm in their strings, except OriginNextCtaTap,
     * which uses origin_next.
     */
    object OriginNextCtaTap : AnalyticsRegularEvent("setRoute_origin_next_cta_tap")
    object OriginFormBackCtaTap : AnalyticsRegularEvent("setRoute_originForm_back_cta_tap")
    object OriginFormFavItemTap : AnalyticsRegularEvent("setRoute_originForm_favitem_tap")
    object OriginFormFavIconTap : AnalyticsRegularEvent("setRoute_originForm_fav_icon_tap")
    object OriginFormListItemTap : AnalyticsRegularEvent("setRoute_originForm_listitem_tap")
    object OriginFormNoFavIconTap : AnalyticsRegularEvent("setRoute_originForm_noFav_icon_tap")
    object OriginFormHistoryItemTap : AnalyticsRegularEvent("setRoute_originForm_historyitem_tap")
    object OriginFormChooseMapTap : AnalyticsRegularEvent("setRoute_originForm_chooseMap_tap")
    object OriginFormFavSaveTap : AnalyticsRegularEvent("setRoute_originForm_fav_save_tap")
    object OriginFormFavCancelTap : AnalyticsRegularEvent("setRoute_originForm_fav_cancel_tap")

    /**
     * The destination form and next events spell out destination in both name and string. The form
     * events below shorten it to destForm in their strings, and the object names shorten it to
     * DestForm.
     */
    object DestinationFormTap : AnalyticsRegularEvent("setRoute_destination_form_tap")

    object DestinationNextCtaTap : AnalyticsRegularEvent("setRoute_destination_next_cta_tap")
    object DestFormBackCtaTap : AnalyticsRegularEvent("setRoute_destForm_back_cta_tap")
    object DestFormFavItemTap : AnalyticsRegularEvent("setRoute_destForm_favitem_tap")
    object DestFormFavIconTap : AnalyticsRegularEvent("setRoute_destForm_fav_icon_tap")
    object DestFormListItemTap : AnalyticsRegularEvent("setRoute_destForm_listitem_tap")
    object DestFormNoFavIconTap : AnalyticsRegularEvent("setRoute_destForm_noFav_icon_tap")
    object DestFormHistoryItemTap : AnalyticsRegularEvent("setRoute_destForm_historyitem_tap")
    object DestFormChooseMapTap : AnalyticsRegularEvent("setRoute_destForm_chooseMap_tap")
    object DestFormFavCancelTap : AnalyticsRegularEvent("setRoute_destForm_fav_cancel_tap")
    object DestFormFavSaveTap : AnalyticsRegularEvent("setRoute_destForm_fav_save_tap")

    /**
     * POI detail and more events use origin and dest as their string segments. This differs from
     * the destination spelling used by the form and FAB events.
     */
    object OriginDetailsPoiTap : AnalyticsRegularEvent("setRoute_origin_details_poi_tap")
    object OriginMorePoiTap : AnalyticsRegularEvent("setRoute_origin_more_poi_tap")
    object DestDetailsPoiTap : AnalyticsRegularEvent("setRoute_dest_details_poi_tap")
    object DestMorePoiTap : AnalyticsRegularEvent("setRoute_dest_more_poi_tap")

    /**
     * Twelve origin category events follow, one per place type, each with the string pattern
     * setRoute_origin_set<Type>_cta_tap.
     */
    object OriginSetDrugStoreCtaTap : AnalyticsRegularEvent("setRoute_origin_setDrugStore_cta_tap")
    object OriginSetCoffeeCtaTap : AnalyticsRegularEvent("setRoute_origin_setCoffee_cta_tap")
    object OriginSetWinebarCtaTap : AnalyticsRegularEvent("setRoute_origin_setWinebar_cta_tap")
    object OriginSetRestaurantCtaTap : AnalyticsRegularEvent("setRoute_origin_setRestaurant_cta_tap")
    object OriginSetHospitalCtaTap : AnalyticsRegularEvent("setRoute_origin_setHospital_cta_tap")
    object OriginSetGroceryCtaTap : AnalyticsRegularEvent("setRoute_origin_setGrocery_cta_tap")
    object OriginSetHotelCtaTap : AnalyticsRegularEvent("setRoute_origin_setHotel_cta_tap")
    object OriginSetStationCtaTap : AnalyticsRegularEvent("setRoute_origin_setStation_cta_tap")
    object OriginSetTramCtaTap : AnalyticsRegularEvent("setRoute_origin_setTram_cta_tap")
    object OriginSetBusCtaTap : AnalyticsRegularEvent("setRoute_origin_setBus_cta_tap")
    object OriginSetTrainCtaTap : AnalyticsRegularEvent("setRoute_origin_setTrain_cta_tap")
    object OriginSetOtherCtaTap : AnalyticsRegularEvent("setRoute_origin_setOther_cta_tap")

    /**
     * The same twelve categories, in the same order, are repeated for the destination with the
     * dest segment. Adding a place type therefore needs one object in each list to keep the pairs
     * aligned.
     */
    object DestSetDrugStoreCtaTap : AnalyticsRegularEvent("setRoute_dest_setDrugStore_cta_tap")
    object DestSetCoffeeCtaTap : AnalyticsRegularEvent("setRoute_dest_setCoffee_cta_tap")
    object DestSetWinebarCtaTap : AnalyticsRegularEvent("setRoute_dest_setWinebar_cta_tap")
    object DestSetRestaurantCtaTap : AnalyticsRegularEvent("setRoute_dest_setRestaurant_cta_tap")
    object DestSetHospitalCtaTap : AnalyticsRegularEvent("setRoute_dest_setHospital_cta_tap")
    object DestSetGroceryCtaTap : AnalyticsRegularEvent("setRoute_dest_setGrocery_cta_tap")
    object DestSetHotelCtaTap : AnalyticsRegularEvent("setRoute_dest_setHotel_cta_tap")
    object DestSetStationCtaTap : AnalyticsRegularEvent("setRoute_dest_setStation_cta_tap")
    object DestSetTramCtaTap : AnalyticsRegularEvent("setRoute_dest_setTram_cta_tap")
    object DestSetBusCtaTap : AnalyticsRegularEvent("setRoute_dest_setBus_cta_tap")
    object DestSetTrainCtaTap : AnalyticsRegularEvent("setRoute_dest_setTrain_cta_tap")
    object DestSetOtherCtaTap : AnalyticsRegularEvent("setRoute_dest_setOther_cta_tap")
}
