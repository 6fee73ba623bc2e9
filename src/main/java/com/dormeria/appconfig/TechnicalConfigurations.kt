/*
 * Holds the settings for three environments: demo, staging and production. Each environment has
 * its own data class with the same three string values, so the type names the environment while
 * the fields stay uniform.
 */
package com.dormeria.appconfig

interface TechnicalConfigurations {

    val demo: Demo
    val staging: Staging
    val production: Production

    /**
     * The shared shape of the three environment classes, so code that needs only the values can
     * accept any one of them.
     */
    interface TechnicalConfiguration {
        val stellwerkSecret: String
        val stellwerkIdentifier: String
        val firebaseRealtimeDatabaseUrl: String
    }

    data class Demo(
        override val stellwerkSecret: String,
        override val stellwerkIdentifier: String,
        override val firebaseRealtimeDatabaseUrl: String,
    ) : TechnicalConfiguration

    data class Staging(
        override val stellwerkSecret: String,
        override val stellwerkIdentifier: String,
        override val firebaseRealtimeDatabaseUrl: String,
    ) : TechnicalConfiguration

    data class Production(
        override val stellwerkSecret: String,
        override val stellwerkIdentifier: String,
        override val firebaseRealtimeDatabaseUrl: String,
    ) : TechnicalConfiguration
}
