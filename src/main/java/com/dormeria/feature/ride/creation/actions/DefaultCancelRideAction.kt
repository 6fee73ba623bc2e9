/*
 * Wraps the server's cancel call and folds each of its results into CancelRideAction's success or
 * failure.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.api.models.ApiCancellationRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.api.service.userErrorMessage
import io.reactivex.Single
import javax.inject.Inject

/** Cancels a ride that is searched for or offered; that costs nothing, so no voucher is needed. */
class DefaultCancelRideAction @Inject constructor(
    private val iokiService: IokiService,
) : CancelRideAction {

    /**
     * The ride version goes with the request, and the request's other two fields stay null. Only
     * an Api error carries a user message; connectivity and other errors give a Failure whose
     * message is null.
     */
    override fun invoke(rideId: String, rideVersion: Int): Single<CancelRideAction.Result> =
        iokiService.cancelRide(rideId, ApiCancellationRequest(rideVersion, null, null)).map { result ->
            when (result) {
                is Result.Success -> CancelRideAction.Result.Success
                is Result.Error -> CancelRideAction.Result.Failure((result as? Result.Error.Api)?.userErrorMessage)
            }
        }
}
