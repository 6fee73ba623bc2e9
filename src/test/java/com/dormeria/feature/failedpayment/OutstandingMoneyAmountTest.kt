/*
 * Checks how the outstanding amount is summed from the rides with failed payments. The action is
 * fed a lambda in place of the rides lookup, so each case, a thrown error included, is one call.
 */
package com.dormeria.feature.failedpayment

import com.dormeria.api.models.ApiFare
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.domain.payment.models.Money
import com.dormeria.feature.failedpayment.action.DefaultGetOutstandingMoneyAmountAction
import com.dormeria.feature.failedpayment.action.GetOutstandingMoneyAmountAction.Result
import com.dormeria.feature.failedpayment.action.GetRidesWithFailedPaymentsAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class OutstandingMoneyAmountTest {

    /**
     * Every ride has a booking price of 900 and the given final price, so only final prices reach
     * the sum: 1200 plus 700 gives 1900, not the 2700 of three booking prices.
     */
    private fun ride(finalPrice: ApiMoney?, currency: String = "EUR") = ApiRideResponse(
        id = "ride-1", version = 2, productId = "product-1", state = "completed",
        origin = ApiLocation(52.52, 13.40), destination = ApiLocation(52.50, 13.45),
        fare = ApiFare(ApiMoney(900, currency), finalPrice, ApiFare.BookingPriceType.FIXED),
    )

    /**
     * runBlocking is needed because both the action and the rides lookup suspend.
     */
    private fun outstanding(rides: suspend () -> List<ApiRideResponse>) = runBlocking {
        DefaultGetOutstandingMoneyAmountAction(object : GetRidesWithFailedPaymentsAction {
            override suspend fun invoke() = rides()
        })()
    }

    @Test
    fun theFinalPricesAddUpAndNoRideMixedCurrenciesOrAFailedCallGiveFailure() {
        assertEquals(Result.Success(Money(1900, "EUR")), outstanding { listOf(ride(ApiMoney(1200, "EUR")), ride(ApiMoney(700, "EUR")), ride(null)) })
        // A ride with no final price adds nothing to the sum. No rides, two currencies or a failed
        // lookup each give Failure, not zero or a partial sum.
        assertEquals(Result.Failure, outstanding { emptyList() })
        assertEquals(Result.Failure, outstanding { listOf(ride(ApiMoney(1200, "EUR")), ride(ApiMoney(700, "CHF"), "CHF")) })
        assertEquals(Result.Failure, outstanding { throw IllegalStateException("offline") })
    }
}
