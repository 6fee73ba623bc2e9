/*
 * Fetches one ride by id, suspending on the service's Single, and sorts the outcome into success,
 * a connectivity problem, or an error with a message to show.
 */
package com.dormeria.domain.ride.actions

import com.dormeria.R
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.userMessage
import com.dormeria.api.service.Result as ApiResult
import com.dormeria.textref.TextRef
import javax.inject.Inject
import kotlinx.coroutines.rx2.await

/** One of the user's rides as the server holds it now. */
interface GetRideAction {

    suspend operator fun invoke(rideId: String): Result

    sealed class Result {
        data class Success(val ride: ApiRideResponse) : Result()
        data class UnknownError(val message: TextRef) : Result()
        object ConnectivityError : Result()
    }
}

class DefaultGetRideAction @Inject constructor(
    private val iokiService: IokiService,
) : GetRideAction {

    /**
     * API errors keep the server's userMessage, and generic errors get the common fallback string.
     * Connectivity stays a separate case, so callers can treat being offline differently.
     */
    override suspend fun invoke(rideId: String): GetRideAction.Result = when (val result = iokiService.getRide(rideId).await()) {
        is ApiResult.Success -> GetRideAction.Result.Success(result.data)
        is ApiResult.Error.Connectivity -> GetRideAction.Result.ConnectivityError
        is ApiResult.Error.Api -> GetRideAction.Result.UnknownError(result.userMessage)
        is ApiResult.Error.Generic -> GetRideAction.Result.UnknownError(TextRef.stringRes(R.string.common_error_generic))
    }
}
