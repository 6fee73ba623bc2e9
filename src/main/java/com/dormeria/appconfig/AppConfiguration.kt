/*
 * Exposes the app's technical settings and its enabled feature set.
 */
package com.dormeria.appconfig

interface AppConfiguration {

    val technicalConfigurations: TechnicalConfigurations

    val features: Set<WhiteLabelFeature>
}
