/*
 * Declares the total-outstanding lookup; Failure carries no detail, so callers only learn that the
 * total is unknown.
 */
package com.dormeria.feature.failedpayment.action

import com.dormeria.domain.payment.models.Money

/** What the user's rides whose payment failed add up to. */
interface GetOutstandingMoneyAmountAction {
    suspend operator fun invoke(): Result

    sealed class Result {
        data class Success(val amount: Money) : Result()
        object Failure : Result()
    }
}
