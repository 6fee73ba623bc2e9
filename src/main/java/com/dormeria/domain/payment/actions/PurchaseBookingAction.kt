/*
 * Books a ride with the ride service and reduces the service's answer to success, or to a failure
 * with a message for the user. The request carries the ride version, the chosen method in its API
 * form (null for a free ride) and the solution id.
 */
package com.dormeria.domain.payment.actions

import androidx.fragment.app.Fragment
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.userMessage
import com.dormeria.api.service.Result
import com.dormeria.domain.payment.actions.util.toApiPaymentMethod
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.textref.TextRef
import io.reactivex.Single
import javax.inject.Inject

/** Books the offered [solutionId] of a ride, paid with [paymentMethod] (none for a free ride). */
interface PurchaseBookingAction {
    operator fun invoke(hostFragment: Fragment, rideId: String, solutionId: String?, rideVersion: Int, paymentMethod: PaymentMethod?): Single<Result>

    /**
     * Failure's message may be null, so a caller needs its own fallback text.
     */
    sealed class Result {
        object Success : Result()
        data class Failure(val userMessage: TextRef?) : Result()
    }
}

/**
 * The ride service charges the method; a payment provider that asks the user to confirm a
 * payment would do so over [hostFragment], but billing is not part of this app.
 */
class DefaultPurchaseBookingAction @Inject constructor(
    private val iokiService: IokiService,
) : PurchaseBookingAction {

    /**
     * Every error kind, connectivity included, collapses to Failure carrying the error's
     * userMessage; only the service's Success maps to Success. Error results therefore arrive as
     * values and do not fail the Single.
     */
    override fun invoke(
        hostFragment: Fragment,
        rideId: String,
        solutionId: String?,
        rideVersion: Int,
        paymentMethod: PaymentMethod?,
    ): Single<PurchaseBookingAction.Result> =
        iokiService.bookRide(rideId, ApiBookingRequest(rideVersion, paymentMethod?.toApiPaymentMethod(), solutionId)).map { result ->
            when (result) {
                is Result.Success -> PurchaseBookingAction.Result.Success
                is Result.Error -> PurchaseBookingAction.Result.Failure(result.userMessage)
            }
        }
}
