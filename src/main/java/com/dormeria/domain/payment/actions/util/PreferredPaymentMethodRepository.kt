/*
 * Defines where the last-chosen payment method is kept, a default order among methods, and the
 * stable string id each method is stored under.
 */
package com.dormeria.domain.payment.actions.util

import com.dormeria.domain.payment.models.PaymentMethod

/**
 * The payment method the user chose last, kept by its persisted id.
 */
interface PreferredPaymentMethodRepository {

    fun find(paymentMethods: Collection<PaymentMethod>): PaymentMethod?

    fun save(paymentMethod: PaymentMethod?)
}

/**
 * Without a saved choice, the method with the lowest priority is preferred.
 */
fun getPriority(paymentMethod: PaymentMethod): Int = when (paymentMethod) {
    is PaymentMethod.Card -> 0
    is PaymentMethod.SepaDebit -> 1
    is PaymentMethod.Paypal -> 2
    PaymentMethod.ServiceCredits -> 3
    PaymentMethod.Cash -> 4
}

/**
 * Stored methods use their server id. Cash and ServiceCredits have no id, so each gets a fixed
 * key, which must not change or earlier saved choices won't match again.
 */
fun PaymentMethod.getPersistedId(): String = when (this) {
    is PaymentMethod.Card -> id
    is PaymentMethod.SepaDebit -> id
    is PaymentMethod.Paypal -> id
    PaymentMethod.ServiceCredits -> "service_credits"
    PaymentMethod.Cash -> "cash"
}
