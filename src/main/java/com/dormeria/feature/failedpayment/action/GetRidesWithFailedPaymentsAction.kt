/*
 * Loads the rides with failed payments as a plain list, suspending until the call ends.
 */
package com.dormeria.feature.failedpayment.action

import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import kotlinx.coroutines.rx2.await
import javax.inject.Inject

/** The user's rides whose payment failed; throws when the server can't give them. */
interface GetRidesWithFailedPaymentsAction {
    suspend operator fun invoke(): List<ApiRideResponse>
}

class DefaultGetRidesWithFailedPaymentsAction @Inject constructor(
    private val iokiService: IokiService,
) : GetRidesWithFailedPaymentsAction {

    /**
     * mapResultOrError moves error results into the Single's error and await rethrows it, so an
     * API error arrives as ApiErrorException.
     */
    override suspend fun invoke(): List<ApiRideResponse> = iokiService.getRidesWithFailedPayments().mapResultOrError().await()
}
