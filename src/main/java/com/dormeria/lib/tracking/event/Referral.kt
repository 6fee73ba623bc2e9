/*
 * Lists the fixed analytics events of the referrals menu as singleton objects nested in Referral,
 * each passing one constant name to AnalyticsRegularEvent, so every tap of a kind reports the same
 * instance.
 */
package com.dormeria.lib.tracking.event

object Referral {
    object CodeValueCloseCtaTap : AnalyticsRegularEvent(name = "menu_referrals_codeVal_close_cta_tap")
    object CodeValueRedeemCtaTap : AnalyticsRegularEvent(name = "menu_referrals_codeVal_redeem_cta_tap")
    object CodeValueShareCtaTap : AnalyticsRegularEvent(name = "menu_referrals_codeVal_share_cta_tap")
    object MaxReachedCtaTap : AnalyticsRegularEvent(name = "menu_referrals_maxReached_cta_tap")

    object BackCtaTap : AnalyticsRegularEvent(name = "menu_referrals_back_cta_tap")
    object ShareASCtaTap : AnalyticsRegularEvent(name = "menu_referrals_shareAS_cta_tap")
}
