package com.dormeria.api.models

/** The user's service credits: what is left to pay rides and passes with. */
data class ApiServiceCredits(
  val balance: ApiMoney,
)

/** Buys the credit package [creditPackageId], paid with [paymentMethod]. */
data class ApiCreditPurchaseRequest(
  val creditPackageId: String,
  val paymentMethod: ApiPaymentMethod,
)

/** Redeems a promo code for service credits. */
data class ApiPromoCodeRequest(
  val code: String,
)

/** Pays for something (a pass, a ride whose payment failed) with [paymentMethod]. */
data class ApiPaymentRequest(
  val paymentMethod: ApiPaymentMethod,
)
