/*
 * Each entry is one switch that a build lists in its features set to enable.
 */
package com.dormeria.appconfig

/**
 * Optional parts of the app that a white-label build turns on.
 */
enum class WhiteLabelFeature {
    PAYMENTS,
    PROMO_CODES,
    REFERRALS,
    MESSAGE_CENTER,
}
