/*
 * Adapts PlacesClient's Task-based calls to RxJava Singles, so each request gives callers one
 * success or one error. The request starts as soon as fetchPredictions or fetchPlace is called,
 * but listeners are attached to that Task only when the Single is subscribed. Both cancellation
 * and failure are turned into error signals.
 */
package com.dormeria.lib.places

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.dormeria.lib.places.model.PlacesException
import io.reactivex.Single
import java.util.concurrent.CancellationException

class GooglePlacesRxClientImpl(
    private val placesClient: PlacesClient
) : GooglePlacesRxClient {

    override fun fetchPredictions(
        request: FindAutocompletePredictionsRequest
    ): Single<FindAutocompletePredictionsResponse> = placesClient.findAutocompletePredictions(request).toSingle()

    override fun fetchPlace(request: FetchPlaceRequest): Single<FetchPlaceResponse> =
        placesClient.fetchPlace(request).toSingle()

    /**
     * onSuccess and tryOnError drop a result that arrives after disposal, or after a signal was
     * already sent, instead of raising it.
     */
    private fun <T : Any> Task<T>.toSingle(): Single<T> = Single.create { emitter ->
        addOnSuccessListener { emitter.onSuccess(it) }
        // A cancelled Task has no result, so it is reported as a CancellationException error
        // rather than leaving the Single pending.
        addOnCanceledListener { emitter.tryOnError(CancellationException("Request was canceled")) }
        // ApiExceptions whose status code is in loggableStatusCodes are wrapped in
        // PlacesException, with the original as cause; every other failure passes through
        // unchanged.
        addOnFailureListener { ex ->
            val throwableToEmit = when (ex) {
                is ApiException ->
                    if (ex.statusCode in loggableStatusCodes) PlacesException(ex.localizedMessage ?: "", ex)
                    else ex
                else -> ex
            }

            emitter.tryOnError(throwableToEmit)
        }
    }
}
