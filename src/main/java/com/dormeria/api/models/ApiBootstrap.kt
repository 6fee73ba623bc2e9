/*
 * The answer of IokiService.bootstrap: the provider, legal and support links, and the oldest
 * supported app version. Absent legal URLs decode as empty strings, and an absent terms version as
 * 1.
 */
package com.dormeria.api.models

data class ApiBootstrap(
  val provider: Provider,
  val termsOfServiceVersion: Int = 1,
  val termsOfServiceUrl: String = "",
  val privacyPolicyUrl: String = "",
  val imprintUrl: String = "",
  val helpUrl: String? = null,
  val supportEmail: String? = null,
  val supportPhoneNumber: String? = null,
  val smsSupportPhoneNumber: String? = null,
  val supportWebsiteUrl: String? = null,
  val supportedAppVersion: SupportedAppVersion? = null,
) {
  /** The oldest app version the server still serves, and where to get a newer one. */
  data class SupportedAppVersion(
    val minimumVersionCode: Int,
    val versionName: String,
    val storeUrl: String,
  )

  data class Provider(
    val id: String,
    val name: String,
    val creditOptions: CreditOptions? = null,
  )

  data class CreditOptions(
    val packages: List<ApiCreditPackage>,
  )
}

/**
 * A package is bought by its id in ApiCreditPurchaseRequest; price and value are separate amounts.
 */
data class ApiCreditPackage(
  val id: String,
  val price: ApiMoney,
  val value: ApiMoney,
)
