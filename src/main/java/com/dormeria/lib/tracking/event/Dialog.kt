/*
 * Names taps inside dialogs as singleton AnalyticsRegularEvent objects whose strings start with
 * "dialogue_", grouped by dialog. For example, Dialog.Location.LaterCtaTap is sent as
 * "A_dialogue_location_later_cta_tap". The grouping interfaces are not supertypes of the objects.
 */
package com.dormeria.lib.tracking.event

interface Dialog {
    interface NoVehicle : Dialog {
        /**
         * This name has no action segment ("dialogue_noVehicle_cta_tap"), unlike its two siblings,
         * which carry "ptOpenApp" and "ptCancel".
         */
        object OkCtaTap : AnalyticsRegularEvent("dialogue_noVehicle_cta_tap")
        object OpenAppCtaTap : AnalyticsRegularEvent("dialogue_noVehicle_ptOpenApp_cta_tap")
        object CancelCtaTap : AnalyticsRegularEvent("dialogue_noVehicle_ptCancel_cta_tap")
    }

    interface Ticket : Dialog {
        object YesCtaTap : AnalyticsRegularEvent("dialogue_ticket_yes_cta_tap")
        object NoCtaTap : AnalyticsRegularEvent("dialogue_ticket_no_cta_tap")
    }

    interface Location : Dialog {
        object GrantCtaTap : AnalyticsRegularEvent("dialogue_location_grant_cta_tap")
        object LaterCtaTap : AnalyticsRegularEvent("dialogue_location_later_cta_tap")
    }

    interface PromoNotification : Dialog {
        /**
         * GrantTap's string ends in "_grant_tap" without "cta", so it does not follow the
         * "_cta_tap" pattern its sibling uses.
         */
        object GrantTap : AnalyticsRegularEvent("dialogue_promoNo_grant_tap")
        object LaterCtaTap : AnalyticsRegularEvent("dialogue_promoNo_later_cta_tap")
    }

    interface Analytics : Dialog {
        object PrivacyCtaTap : AnalyticsRegularEvent("dialogue_analytics_privacy_cta_tap")
    }

    interface NewTos : Dialog {
        object PrivacyCtaTap : AnalyticsRegularEvent("dialogue_newTos_privacy_cta_tap")
        object TosCtaTap : AnalyticsRegularEvent("dialogue_newTos_tos_cta_tap")
        object AcceptCtaTap : AnalyticsRegularEvent("dialogue_newTos_accept_cta_tap")
        object ImprintCtaTap : AnalyticsRegularEvent("dialogue_newTos_imprint_cta_tap")
    }

    interface PermissionNewsletter : Dialog {
        object GoCtaTap : AnalyticsRegularEvent("dialogue_perm_news_go_cta_tap")
        object CancelCtaTap : AnalyticsRegularEvent("dialogue_perm_news_cancel_cta_tap")
    }

    interface PermissionReceipt : Dialog {
        object GoCtaTap : AnalyticsRegularEvent("dialogue_perm_receipt_go_cta_tap")
        object CancelCtaTap : AnalyticsRegularEvent("dialogue_perm_receipt_cancel_cta_tap")
    }

    /**
     * Sits directly under Dialog with no grouping interface, so its name has only the "update"
     * segment after "dialogue_".
     */
    object UpdateCtaTap : AnalyticsRegularEvent("dialogue_update_cta_tap")
}
