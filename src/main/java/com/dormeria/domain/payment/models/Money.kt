/*
 * Adds amounts of one currency and tests for zero; adding across currencies is refused.
 */
package com.dormeria.domain.payment.models

import com.dormeria.api.models.ApiMoney

/** An amount in the currency's smallest unit (cents for EUR). */
data class Money(
    val amount: Int,
    val currency: String,
) {
    operator fun plus(other: Money): Money {
        // Mixing currencies throws IllegalArgumentException; 250 EUR + 100 EUR gives 350 EUR.
        require(currency == other.currency) { "Can't add $other to $this" }
        return Money(amount + other.amount, currency)
    }

    fun isZero() = amount == 0
}

fun ApiMoney.toMoney() = Money(amount, currency)
