/*
 * Builds a cancellation request from a ride response and sends it through the service held by the
 * given action, turning the API result into a Single of the ride response or an error.
 */
package com.dormeria.ui.screens.ride.cancel.actions

import com.dormeria.api.models.ApiCancellationRequest
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.mapResultOrError
import com.dormeria.ui.screens.ride.cancel.model.CancellationReason
import com.dormeria.ui.screens.ride.cancel.model.CancellationToken
import com.dormeria.ui.screens.ride.cancel.model.code

import io.reactivex.Single

/**
 * As a function type, an instance can be passed to any operator that expects (ApiRideResponse) ->
 * Single<ApiRideResponse>.
 */
internal class CancelRideMapper(
    private val token: CancellationToken,
    private val reason: CancellationReason?,
    private val action: DefaultCancelRideAction,
    private val rideId: String,
) : (ApiRideResponse) -> Single<ApiRideResponse> {
    /**
     * The version comes from the ride passed in, not from a stored field, so each call uses that
     * ride's version; a null reason sends a null reason id.
     */
    override fun invoke(ride: ApiRideResponse): Single<ApiRideResponse> {
        return action.iokiService
            .cancelRide(
                rideId = rideId,
                cancellationRequest = ApiCancellationRequest(
                    version = ride.version,
                    cancellationToken = token.code,
                    cancellationReasonId = reason?.id,
                ),
            )
            .mapResultOrError()
    }
}
