/*
 * Totals the fares of rides with failed payments into one Money value, returning Success with the
 * sum or, if anything throws, logging the error when enabled and returning Failure.
 */
package com.dormeria.feature.failedpayment.action

import com.dormeria.domain.payment.models.Money
import com.dormeria.feature.failedpayment.action.GetOutstandingMoneyAmountAction.Result
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import javax.inject.Inject

class DefaultGetOutstandingMoneyAmountAction @Inject constructor(
    private val getRidesWithFailedPayments: GetRidesWithFailedPaymentsAction
) : GetOutstandingMoneyAmountAction {

    override suspend fun invoke() = try {
        Result.Success(
            getRidesWithFailedPayments().mapNotNull { it.fare }
                .map { Money(amount = it.finalPrice?.amount ?: 0, currency = it.finalPrice?.currency ?: it.bookingPrice.currency) }
                .reduce { acc, money -> acc + money }
        )
    } catch (error: Exception) {
        if (Logger.isLoggable(Severity.ERROR)) {
            Logger.logError(this, "Can't get outstanding money amout ", error)
        }
        Result.Failure
    }
}
