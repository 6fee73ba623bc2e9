/*
 * Wraps the Places client in two Rx actions. One turns typed text into autocomplete predictions,
 * and the other turns a chosen prediction's placeId into a full address. Both log Places failures
 * through the same log function and still pass the error on to the caller. Resolving retries once
 * with fewer fields when the address parts can't be fetched.
 */
package com.dormeria.feature.ride.creation.search.actions

import android.graphics.Typeface
import android.text.style.StyleSpan
import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.places.GooglePlacesRxClient
import com.dormeria.lib.places.excludedPlaceTypes
import com.dormeria.lib.places.isAddressComponentError
import com.dormeria.lib.places.model.PlacesException
import com.dormeria.lib.places.model.Prediction
import com.dormeria.lib.places.requestedPlaceFields
import com.dormeria.lib.places.toPlaceDetails
import com.dormeria.lib.places.toPrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import io.reactivex.Single
import javax.inject.Inject

/** The places whose name or address holds the typed text; areas (cities, countries, …) left out. */
interface FindPlacesAction {
    operator fun invoke(query: String): Single<List<Prediction>>
}

/** The address of a place found by search. */
interface ResolvePlaceAction {
    operator fun invoke(placeId: String): Single<Location.Address>
}

class DefaultFindPlacesAction @Inject constructor(private val places: GooglePlacesRxClient) : FindPlacesAction {

    /**
     * Predictions with any excluded place type are dropped. The rest are converted with a bold
     * style span passed to toPrediction.
     */
    override fun invoke(query: String): Single<List<Prediction>> =
        places.fetchPredictions(FindAutocompletePredictionsRequest.newInstance(query))
            .map { response ->
                response.autocompletePredictions
                    .filter { prediction -> prediction.placeTypes.none { it in excludedPlaceTypes } }
                    .map { it.toPrediction(StyleSpan(Typeface.BOLD)) }
            }
            .doOnError(::log)
}

class DefaultResolvePlaceAction @Inject constructor(private val places: GooglePlacesRxClient) : ResolvePlaceAction {

    /** A place whose address parts can't be had is taken with its formatted address alone. */
    override fun invoke(placeId: String): Single<Location.Address> =
        fetch(placeId, requestedPlaceFields)
            .onErrorResumeNext { error ->
                if (error.isAddressComponentError()) fetch(placeId, requestedPlaceFields - Place.Field.ADDRESS_COMPONENTS) else Single.error(error)
            }
            .map { place ->
                val details = place.toPlaceDetails()
                // Empty address parts become null so that they read as absent, and the business
                // name becomes the location name. The retry without ADDRESS_COMPONENTS is made
                // only once, and its own failure is passed on.
                Location.Address(
                    point = Point(details.lat, details.lng),
                    locationName = details.businessName,
                    streetName = details.street.ifEmpty { null },
                    streetNumber = details.streetNumber.ifEmpty { null },
                    postalCode = details.postalCode.ifEmpty { null },
                    city = details.city.ifEmpty { null },
                    county = details.state.ifEmpty { null },
                    country = details.country.ifEmpty { null },
                )
            }
            .doOnError(::log)

    /**
     * Both the first fetch and the retry go through here and differ only in the fields asked for.
     */
    private fun fetch(placeId: String, fields: List<Place.Field>) =
        places.fetchPlace(FetchPlaceRequest.newInstance(placeId, fields)).map { it.place }
}

private fun log(error: Throwable) {
    // Only PlacesException is logged, and only when ERROR severity is enabled. Other errors pass
    // through without being logged.
    if (error is PlacesException && Logger.isLoggable(Severity.ERROR)) Logger.logError("Places", "Places request failed", error)
}
