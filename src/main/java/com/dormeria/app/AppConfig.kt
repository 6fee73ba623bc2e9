/*
 * Supplies this build's per-environment client credentials and database address, plus the set of
 * optional features it turns on, through AppConfiguration; App passes this object to Ioki when it
 * is created.
 */
package com.dormeria.app

import com.dormeria.appconfig.AppConfiguration
import com.dormeria.appconfig.TechnicalConfigurations
import com.dormeria.appconfig.WhiteLabelFeature

/**
 * This build's credentials per environment (placeholders: the real ones are handed out by the
 * ride service's operator) and its features.
 */
object AppConfig : AppConfiguration {

    /**
     * There is one entry per environment: demo, staging and production. Each pairs a Stellwerk
     * client identifier and secret with a Firebase realtime database URL.
     */
    override val technicalConfigurations = object : TechnicalConfigurations {
        override val demo = TechnicalConfigurations.Demo(
            stellwerkSecret = "demo-client-secret",
            stellwerkIdentifier = "demo-client-id",
            firebaseRealtimeDatabaseUrl = "https://demo.firebase.invalid",
        )
        override val staging = TechnicalConfigurations.Staging(
            stellwerkSecret = "staging-client-secret",
            stellwerkIdentifier = "staging-client-id",
            firebaseRealtimeDatabaseUrl = "https://staging.firebase.invalid",
        )
        override val production = TechnicalConfigurations.Production(
            stellwerkSecret = "production-client-secret",
            stellwerkIdentifier = "production-client-id",
            firebaseRealtimeDatabaseUrl = "https://production.firebase.invalid",
        )
    }

    /**
     * Features left out of this set stay off in this build; a set has no order, so the listing
     * order means nothing.
     */
    override val features = setOf(
        WhiteLabelFeature.PAYMENTS,
        WhiteLabelFeature.PROMO_CODES,
        WhiteLabelFeature.REFERRALS,
        WhiteLabelFeature.MESSAGE_CENTER,
    )
}
