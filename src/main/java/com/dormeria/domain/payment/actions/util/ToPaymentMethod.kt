/*
 * Converts payment methods between the server's ApiPaymentMethod form and the domain PaymentMethod
 * type, in both directions. Incoming records are dispatched on their summary kind. Kinds that
 * carry fields are built by helpers that read each required field through getOrLog, which logs an
 * error and returns null at the first missing field. Outgoing methods are rebuilt with an api type
 * derived from their provider, or with a fixed type for PayPal, cash and service credits.
 */
package com.dormeria.domain.payment.actions.util

import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentMethodType
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.domain.payment.models.PaymentServiceProvider
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import java.time.LocalDate

/**
 * Unsupported or absent kinds are logged at error level and return null, so callers must handle a
 * null result rather than an exception.
 */
fun ApiPaymentMethod.toPaymentMethod(): PaymentMethod? = when (summary?.kind) {
    ApiPaymentMethod.Summary.Kind.SERVICE_CREDITS -> PaymentMethod.ServiceCredits
    ApiPaymentMethod.Summary.Kind.CASH -> PaymentMethod.Cash
    ApiPaymentMethod.Summary.Kind.PAYPAL -> createPaypal()
    ApiPaymentMethod.Summary.Kind.SEPA_DEBIT -> createSepa()
    ApiPaymentMethod.Summary.Kind.CREDIT_CARD -> createCard()
    ApiPaymentMethod.Summary.Kind.UNSUPPORTED -> {
        if (Logger.isLoggable(Severity.ERROR)) {
            Logger.logError(this, "Can't convert payment method. Unsupported type: $this", null)
        }
        null
    }
    null -> {
        if (Logger.isLoggable(Severity.ERROR)) {
            Logger.logError(this, "Can't convert payment method. Missing type: $this", null)
        }
        null
    }
}

private fun ApiPaymentMethod.createCard(): PaymentMethod.Card? {
    val id = getOrLog { id } ?: return null
    val title = getOrLog { summary?.title } ?: return null
    // toPaymentServiceProvider yields null for every type except STRIPE and LOGPAY, so cards and
    // SEPA debits with any other type are rejected here.
    val psp = getOrLog { paymentMethodType.toPaymentServiceProvider() } ?: return null
    val expiration = getOrLog { summary?.expiration } ?: return null
    // LocalDate.parse expects ISO form, such as 2030-01-31, and throws DateTimeParseException for
    // anything else, instead of returning null like a missing field does.
    val expirationDate = LocalDate.parse(expiration)

    return PaymentMethod.Card(
        id = id,
        title = title,
        psp = psp,
        expiration = expirationDate
    )
}

private fun ApiPaymentMethod.createSepa(): PaymentMethod.SepaDebit? {
    val id = getOrLog { id } ?: return null
    val title = getOrLog { summary?.title } ?: return null
    val psp = getOrLog { paymentMethodType.toPaymentServiceProvider() } ?: return null

    // mandateUrl is optional and is passed through even when null.
    return PaymentMethod.SepaDebit(
        id = id,
        title = title,
        psp = psp,
        mandateUrl = summary?.mandateUrl
    )
}

private fun ApiPaymentMethod.createPaypal(): PaymentMethod.Paypal? {
    val id = getOrLog { id } ?: return null
    val title = getOrLog { summary?.title } ?: return null

    return PaymentMethod.Paypal(
        id = id,
        title = title
    )
}

/**
 * Runs the property getter against this record and returns its result unchanged. A null result
 * also logs the whole record at error level.
 */
private fun <T> ApiPaymentMethod.getOrLog(block: ApiPaymentMethod.() -> T?): T? =
    block(this).also {
        if (it == null && Logger.isLoggable(Severity.ERROR)) {
            Logger.logError(this, "Can't convert payment method. Property missing: $this", null)
        }
    }

@Suppress("ComplexMethod")
internal fun ApiPaymentMethodType.toPaymentServiceProvider(): PaymentServiceProvider? =
    when (this) {
        ApiPaymentMethodType.STRIPE -> PaymentServiceProvider.Stripe

        ApiPaymentMethodType.LOGPAY -> PaymentServiceProvider.Logpay

        ApiPaymentMethodType.PSP_PROVIDED -> null

        ApiPaymentMethodType.PUBLIC_TRANSPORT_TICKET -> null

        ApiPaymentMethodType.SERVICE_CREDITS -> null

        ApiPaymentMethodType.CASH -> null

        ApiPaymentMethodType.UNSUPPORTED -> null
    }

/** The method as a booking names it to the server. */
fun PaymentMethod.toApiPaymentMethod(): ApiPaymentMethod = when (this) {
    is PaymentMethod.Card -> ApiPaymentMethod(id, psp.toApiType(), ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.CREDIT_CARD, title, expiration.toString()))
    is PaymentMethod.SepaDebit -> ApiPaymentMethod(id, psp.toApiType(), ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.SEPA_DEBIT, title, mandateUrl = mandateUrl))
    is PaymentMethod.Paypal -> ApiPaymentMethod(id, ApiPaymentMethodType.PSP_PROVIDED, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.PAYPAL, title))
    // Cash and service credits carry no id and a summary holding only the kind.
    PaymentMethod.Cash -> ApiPaymentMethod(null, ApiPaymentMethodType.CASH, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.CASH))
    PaymentMethod.ServiceCredits -> ApiPaymentMethod(null, ApiPaymentMethodType.SERVICE_CREDITS, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.SERVICE_CREDITS))
}

/**
 * Inverse of the STRIPE and LOGPAY branches of toPaymentServiceProvider. The when has no else, so
 * a new provider will not compile until it is mapped here.
 */
private fun PaymentServiceProvider.toApiType() = when (this) {
    PaymentServiceProvider.Stripe -> ApiPaymentMethodType.STRIPE
    PaymentServiceProvider.Logpay -> ApiPaymentMethodType.LOGPAY
}
