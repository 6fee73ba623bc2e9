/*
 * Polls one ride on the server at a fixed interval and emits each successful response.
 */
package com.dormeria.plugins.ride

import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/** Follows a ride on the server while it is searched for, offered and booked. */
interface RideObserver {
    /** The ride now and at each look after, on the main thread; a failed look is left out. */
    fun observeRide(rideId: String): Observable<ApiRideResponse>
}

class DefaultRideObserver @Inject constructor(
    private val iokiService: IokiService,
) : RideObserver {

    /**
     * An initial delay of 0 polls at once, then every two seconds; concatMapMaybe waits for each
     * request to finish before the next starts, so requests never overlap, and a Result that is
     * not Success becomes an empty Maybe, which the cast below relies on.
     */
    override fun observeRide(rideId: String): Observable<ApiRideResponse> =
        Observable.interval(0, POLL_INTERVAL_SECONDS, TimeUnit.SECONDS)
            .concatMapMaybe { iokiService.getRide(rideId).filter { it is Result.Success } }
            .map { (it as Result.Success).data }
            .observeOn(AndroidSchedulers.mainThread())

    private companion object {
        const val POLL_INTERVAL_SECONDS = 2L
    }
}
