/*
 * Asks the server for the current ride and turns its Result into an Optional or an error.
 */
package com.dormeria.plugins.ride

import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import io.reactivex.Single
import javax.inject.Inject
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.optionalOf

/** The ride the user is on or about to take. */
interface CurrentRideRepository {
    /** Absent when there is none; fails when the server can't say. */
    val currentRide: Single<Optional<ApiRideResponse>>
}

class DefaultCurrentRideRepository @Inject constructor(
    private val iokiService: IokiService,
) : CurrentRideRepository {

    /**
     * A getter, so each read builds a new request Single.
     */
    override val currentRide: Single<Optional<ApiRideResponse>>
        get() = iokiService.getCurrentRide().map { result ->
            when {
                result is Result.Success -> optionalOf(result.data)
                // A 404 means there is no ride, so Absent; any other failure throws inside map,
                // which fails the Single.
                result is Result.Error.Api && result.httpStatusCode == 404 -> Absent
                else -> throw IllegalStateException("No current ride: $result")
            }
        }
}
