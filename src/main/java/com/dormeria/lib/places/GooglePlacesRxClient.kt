/*
 * Declares the Places lookups as RxJava Singles, one per request, so callers can compose them with
 * other Rx chains. loggableStatusCodes selects which failure codes are logged.
 */
package com.dormeria.lib.places

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import io.reactivex.Single

/** Google Places as Rx: the places matching a typed text, and one place's details. */
interface GooglePlacesRxClient {
    fun fetchPredictions(request: FindAutocompletePredictionsRequest): Single<FindAutocompletePredictionsResponse>
    fun fetchPlace(request: FetchPlaceRequest): Single<FetchPlaceResponse>
}

/** Failures that tell of a fault of the app's set-up rather than of the network; they are logged. */
internal val loggableStatusCodes: Collection<Int> = listOf(CommonStatusCodes.DEVELOPER_ERROR, CommonStatusCodes.ERROR)
