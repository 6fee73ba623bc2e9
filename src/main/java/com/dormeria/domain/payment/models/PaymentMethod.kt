/*
 * A closed set of ways to pay. Card, SepaDebit and Paypal are stored methods with a server id and
 * a title; Cash and ServiceCredits are singletons. Because the class is sealed, every when over it
 * must be exhaustive.
 */
package com.dormeria.domain.payment.models

import java.time.LocalDate

sealed class PaymentMethod {

    data class Card(
        val id: String,
        val title: String,
        val psp: PaymentServiceProvider,
        val expiration: LocalDate,
    ) : PaymentMethod()

    data class SepaDebit(
        val id: String,
        val title: String,
        val psp: PaymentServiceProvider,
        val mandateUrl: String?,
    ) : PaymentMethod()

    data class Paypal(
        val id: String,
        val title: String,
    ) : PaymentMethod()

    object Cash : PaymentMethod()

    object ServiceCredits : PaymentMethod()
}

enum class PaymentServiceProvider {
    Stripe,
    Logpay,
}
