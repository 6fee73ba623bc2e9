/*
 * Names each tap on the account menu and its subscreens as a singleton AnalyticsRegularEvent
 * holding a fixed string, which Event sends with the "A_" prefix. For example,
 * Account.Delete.CancelCtaTap becomes "A_menu_account_delete_cancel_cta_tap" with isScreen false.
 * The nested objects do not implement Account or its sub-interfaces, so the interfaces only group
 * them by screen. A check such as `is Account` therefore never matches one of these events.
 */
package com.dormeria.lib.tracking.event

interface Account {
    /**
     * Each permission toggle has separate On and Off objects, so the sent name records which state
     * the user switched to rather than just that a toggle was tapped.
     */
    interface Permission : Account {
        object BackCtaTap : AnalyticsRegularEvent("menu_account_perm_back_cta_tap")
        object NewsletterToggleOn : AnalyticsRegularEvent("menu_account_perm_news_toggle_on")
        object NewsletterToggleOff : AnalyticsRegularEvent("menu_account_perm_news_toggle_off")
        object ReceiptsToggleOn : AnalyticsRegularEvent("menu_account_perm_receipts_toggle_on")
        object ReceiptsToggleOff : AnalyticsRegularEvent("menu_account_perm_receipts_toggle_off")
        object PromoToggleOn : AnalyticsRegularEvent("menu_account_perm_promo_toggle_on")
        object PromoToggleOff : AnalyticsRegularEvent("menu_account_perm_promo_toggle_off")
        object AnalyticsToggleOn : AnalyticsRegularEvent("menu_account_perm_analytics_toggle_on")
        object AnalyticsToggleOff : AnalyticsRegularEvent("menu_account_perm_analytics_toggle_off")
        object SettingsCtaTap : AnalyticsRegularEvent("menu_account_perm_settings_cta_tap")
        object PrivacyCtaTap : AnalyticsRegularEvent("menu_account_perm_privacy_cta_tap")
    }

    interface Concession : Account {
        object BackCtaTap : AnalyticsRegularEvent("menu_account_concession_back_cta_tap")
        object ApplyCtaTap : AnalyticsRegularEvent("menu_account_concession_apply_cta_tap")
    }

    interface Delete : Account {
        object DeleteCtaTap : AnalyticsRegularEvent("menu_account_delete_delete_cta_tap")
        object CancelCtaTap : AnalyticsRegularEvent("menu_account_delete_cancel_cta_tap")
    }

    /**
     * The edit screens share the Back, Update and Cancel trio. EditNumber's strings say "editNo",
     * so a search for "editNumber" will not find them.
     */
    interface EditMail : Account {
        object BackCtaTap : AnalyticsRegularEvent("menu_account_editMail_back_cta_tap")
        object UpdateCtaTap : AnalyticsRegularEvent("menu_account_editMail_update_cta_tap")
        object CancelCtaTap : AnalyticsRegularEvent("menu_account_editMail_cancel_cta_tap")
    }

    interface EditName : Account {
        object BackCtaTap : AnalyticsRegularEvent("menu_account_editName_back_cta_tap")
        object UpdateCtaTap : AnalyticsRegularEvent("menu_account_editName_update_cta_tap")
        object CancelCtaTap : AnalyticsRegularEvent("menu_account_editName_cancel_cta_tap")
    }

    interface EditNumber : Account {
        object BackCtaTap : AnalyticsRegularEvent("menu_account_editNo_back_cta_tap")
        object UpdateCtaTap : AnalyticsRegularEvent("menu_account_editNo_update_cta_tap")
        object CancelCtaTap : AnalyticsRegularEvent("menu_account_editNo_cancel_cta_tap")
    }

    interface EditPhone : Account {
        /**
         * These names start with "account_" instead of "menu_account_", so a filter on the
         * menu_account prefix skips EditPhone events.
         */
        object NoSmsCtaTap : AnalyticsRegularEvent("account_editPhone_noSms_cta_tap")
        object EditNumberCtaTap : AnalyticsRegularEvent("account_editPhone_editNumber_cta_tap")
    }

    /**
     * Taps on the account menu itself that open the subscreens. "menu_account_editName_cta_tap"
     * differs from EditName.BackCtaTap's "menu_account_editName_back_cta_tap" only by the missing
     * "back" segment.
     */
    object BackCtaTap : AnalyticsRegularEvent("menu_account_back_cta_tap")
    object EditNameCtaTap : AnalyticsRegularEvent("menu_account_editName_cta_tap")
    object EditNumberCtaTap : AnalyticsRegularEvent("menu_account_editNo_cta_tap")
    object EditMailCtaTap : AnalyticsRegularEvent("menu_account_editMail_cta_tap")
    object ConcessionCtaTap : AnalyticsRegularEvent("menu_account_concession_cta_tap")
    object PermissionCtaTap : AnalyticsRegularEvent("menu_account_permission_cta_tap")
    object DeleteCtaTap : AnalyticsRegularEvent("menu_account_delete_cta_tap")
}
