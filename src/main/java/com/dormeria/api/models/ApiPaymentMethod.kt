/*
 * A payment method as listed by getPaymentMethods and sent in booking and payment requests.
 * Summary holds the display details, and its kind and the type each have their own UNSUPPORTED
 * value.
 */
package com.dormeria.api.models

data class ApiPaymentMethod(
  val id: String?,
  val paymentMethodType: ApiPaymentMethodType,
  val summary: Summary?,
) {
  data class Summary(
    val kind: Kind?,
    val title: String? = null,
    val expiration: String? = null,
    val mandateUrl: String? = null,
  ) {
    enum class Kind { CREDIT_CARD, SEPA_DEBIT, PAYPAL, CASH, SERVICE_CREDITS, UNSUPPORTED }
  }
}

enum class ApiPaymentMethodType { STRIPE, LOGPAY, PSP_PROVIDED, PUBLIC_TRANSPORT_TICKET, SERVICE_CREDITS, CASH, UNSUPPORTED }
