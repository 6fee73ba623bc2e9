// Stand-in for the payment service providers (card, SEPA direct debit, PayPal) through which the
// ride service charges a passenger's stored payment methods. Billing is not rebuilt here: every
// charge answers unpaid, unless a test's own call sets [paid]. Service credits and cash are the
// ride service's own and don't come here.
package com.dormeria.stubs.server

import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiPaymentMethod

/**
 * charge ignores its method and amount, which a real payment provider checks before taking money.
 */
class StandInBilling {

    /** Whether charges go through; only a test sets it. */
    @Volatile var paid = false

    /** Charges [amount] to [method]; true when it was paid. */
    @Suppress("UNUSED_PARAMETER")
    fun charge(method: ApiPaymentMethod, amount: ApiMoney): Boolean = paid
}
