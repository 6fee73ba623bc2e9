/*
 * Formats Money as a currency string in the device's default locale, optionally wrapped in an
 * estimated-price text.
 */
package com.dormeria.domain.payment.actions

import com.dormeria.R
import com.dormeria.domain.payment.models.Money
import com.dormeria.textref.TextRef
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import javax.inject.Inject

/** Money as the user reads it, in the device's locale; an [estimated] amount says so. */
interface FormatMoneyAction {
    operator fun invoke(money: Money, estimated: Boolean = false): TextRef
}

class DefaultFormatMoneyAction @Inject constructor() : FormatMoneyAction {

    override fun invoke(money: Money, estimated: Boolean): TextRef {
        // An unknown ISO currency code throws IllegalArgumentException here.
        val currency = Currency.getInstance(money.currency)
        val format = NumberFormat.getCurrencyInstance().apply { this.currency = currency }
        // amount is in minor units, so the currency's fraction digits become the scale: 1250 EUR
        // with 2 digits is 12.50, while 1250 JPY with 0 digits stays 1250.
        val text = format.format(BigDecimal.valueOf(money.amount.toLong(), currency.defaultFractionDigits))
        return if (estimated) TextRef.stringRes(R.string.payment_price_estimated, text) else TextRef.string(text)
    }
}
