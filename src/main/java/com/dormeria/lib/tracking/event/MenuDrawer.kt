/*
 * Defines fixed analytics event names for taps in the side menu. Each event is a singleton object
 * extending AnalyticsRegularEvent, with its name string passed to the constructor. The sealed
 * interfaces only group the objects by screen: the nested objects extend AnalyticsRegularEvent
 * alone and do not implement MenuDrawer, Legal or Support. The string, not the object name, is the
 * value handed on, so renaming an object leaves the emitted name unchanged.
 */
package com.dormeria.lib.tracking.event

@Suppress("ClassName")
sealed interface MenuDrawer {

    /**
     * Legal and Support hold the sub-screen events, whose strings follow
     * menu_<screen>_<element>_<kind>_tap, for example menu_legal_tos_cta_tap.
     */
    sealed interface Legal : MenuDrawer {
        object BackCtaTap : AnalyticsRegularEvent("menu_legal_back_cta_tap")
        object TosCtaTap : AnalyticsRegularEvent("menu_legal_tos_cta_tap")
        object PrivacyCtaTap : AnalyticsRegularEvent("menu_legal_privacy_cta_tap")
        object ImprintCtaTap : AnalyticsRegularEvent("menu_legal_imprint_cta_tap")
    }

    sealed interface Support : MenuDrawer {
        object BackCtaTap : AnalyticsRegularEvent("menu_support_back_cta_tap")
        object QaCtaTap : AnalyticsRegularEvent("menu_support_qa_cta_tap")
        object MailCtaTap : AnalyticsRegularEvent("menu_support_mail_cta_tap")
        object SmsCtaTap : AnalyticsRegularEvent("menu_support_sms_cta_tap")
        object HotlineCtaTap : AnalyticsRegularEvent("menu_support_hotline_cta_tap")
        object WebsiteCtaTap : AnalyticsRegularEvent("menu_support_website_cta_tap")
    }

    /**
     * In the top-level menu events, multi-word segments such as changeRegion, bookedRides and
     * promoCodes stay camel-cased inside otherwise lowercase, underscore-separated strings.
     */
    object LogoutCtaTap : AnalyticsRegularEvent("menu_logout_cta_tap")
    object ChangeRegionDropdownTap : AnalyticsRegularEvent("menu_changeRegion_dropdown_tap")
    object AccountCtaTap : AnalyticsRegularEvent("menu_account_cta_tap")
    object BookedRidesCtaTap : AnalyticsRegularEvent("menu_bookedRides_cta_tap")
    object NotificationsCtaTap : AnalyticsRegularEvent("menu_notifications_cta_tap")
    object PaymentCtaTap : AnalyticsRegularEvent("menu_payment_cta_tap")
    object PromoCodesCtaTap : AnalyticsRegularEvent("menu_promoCodes_cta_tap")
    object ReferralsCtaTap : AnalyticsRegularEvent("menu_referrals_cta_tap")
    object SupportCtaTap : AnalyticsRegularEvent("menu_support_cta_tap")
    object LegalCtaTap : AnalyticsRegularEvent("menu_legal_cta_tap")
    /**
     * Follow-up taps add a second segment after the screen segment, so menu_logout_logout_cta_tap
     * stays distinct from LogoutCtaTap's menu_logout_cta_tap.
     */
    object LogoutLogoutCtaTap : AnalyticsRegularEvent("menu_logout_logout_cta_tap")
    object LogoutCancelCtaTap : AnalyticsRegularEvent("menu_logout_cancel_cta_tap")
    object ChangeRegionRegionTap : AnalyticsRegularEvent("menu_changeRegion_region_tap")
    object ChangeRegionSetTap : AnalyticsRegularEvent("menu_changeRegion_set_tap")
    object PromoCodesBackCtaTap : AnalyticsRegularEvent("menu_promoCodes_back_cta_tap")
    object PromoCodesRedeemCtaTap : AnalyticsRegularEvent("menu_promoCodes_redeem_cta_tap")
}
