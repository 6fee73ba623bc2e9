/*
 * Defines cancelling a ride as a Single of the server's ride response. It also provides the
 * injected implementation, which fetches the ride before cancelling it.
 */
package com.dormeria.ui.screens.ride.cancel.actions

import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.ui.screens.ride.cancel.model.CancellationReason
import com.dormeria.ui.screens.ride.cancel.model.CancellationToken
import io.reactivex.Single
import javax.inject.Inject

/** Cancels a ride with its token and the reason picked; gives the cancelled ride. */
interface CancelRideAction {
    operator fun invoke(rideId: String, token: CancellationToken, reason: CancellationReason?): Single<ApiRideResponse>
}

/** Cancels the ride as it is now: its current version goes with the request. */
class DefaultCancelRideAction @Inject constructor(
    internal val iokiService: IokiService,
) : CancelRideAction {

    /**
     * flatMap runs CancelRideMapper only after the fetch succeeds. A failed fetch fails the
     * returned Single without the mapper ever running.
     */
    override fun invoke(rideId: String, token: CancellationToken, reason: CancellationReason?): Single<ApiRideResponse> =
        iokiService.getRide(rideId).mapResultOrError().flatMap(CancelRideMapper(token, reason, this, rideId))
}
