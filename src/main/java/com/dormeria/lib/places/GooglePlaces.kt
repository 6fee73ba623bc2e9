/*
 * Converts Google Places SDK results into the app's own Prediction and PlaceDetails models, and
 * tells address-component failures apart from other errors. A fetched Place goes through
 * toPlaceDetails, which flattens its address components into a type-to-name map and then picks
 * fixed keys out of it. Autocomplete predictions go through toPrediction, which takes a style for
 * highlighting the matched text.
 */
package com.dormeria.lib.places

import android.text.style.CharacterStyle
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.dormeria.lib.places.model.PlaceDetails
import com.dormeria.lib.places.model.Prediction

val requestedPlaceFields = listOf(
    Place.Field.ID,
    Place.Field.ADDRESS_COMPONENTS,
    Place.Field.ADDRESS,
    Place.Field.LAT_LNG,
    Place.Field.NAME
)

internal val excludedPlaceTypes = listOf(
    Place.Type.COUNTRY,
    Place.Type.LOCALITY,
    Place.Type.SUBLOCALITY,
    Place.Type.SUBLOCALITY_LEVEL_1,
    Place.Type.SUBLOCALITY_LEVEL_2,
    Place.Type.SUBLOCALITY_LEVEL_3,
    Place.Type.SUBLOCALITY_LEVEL_4,
    Place.Type.SUBLOCALITY_LEVEL_5,
    Place.Type.ADMINISTRATIVE_AREA_LEVEL_1,
    Place.Type.ADMINISTRATIVE_AREA_LEVEL_2,
    Place.Type.ADMINISTRATIVE_AREA_LEVEL_3,
    Place.Type.FLOOR,
    Place.Type.POSTAL_CODE,
    Place.Type.POSTAL_CODE_PREFIX,
    Place.Type.POSTAL_TOWN
)

private const val GOOGLE_API_ERROR_CODE = 8

/**
 * True only for an ApiException whose status code equals GOOGLE_API_ERROR_CODE and whose message
 * contains AddressComponent; a null message yields false.
 */
internal fun Throwable.isAddressComponentError(): Boolean =
    this is ApiException &&
        statusCode == GOOGLE_API_ERROR_CODE &&
        message?.contains("AddressComponent") == true

internal fun AutocompletePrediction.toPrediction(searchHighlightStyle: CharacterStyle) =
    Prediction(
        primaryText = getPrimaryText(searchHighlightStyle),
        secondaryText = getSecondaryText(searchHighlightStyle),
        placeId = placeId,
        types = placeTypes.map { it.toString().uppercase() }
    )

/**
 * Adds one entry for each type of each component, so a component named Berlin with types locality
 * and political yields both keys. If two components share a type, the later one wins.
 */
private fun AddressComponents.toMap(): Map<String, String> =
    asList().flatMap { component ->
        component.types.map { type ->
            type to component.name
        }
    }.toMap()

/**
 * id, latLng, name and address are asserted non-null and throw NullPointerException when absent,
 * while missing address parts fall back to empty strings.
 */
internal fun Place.toPlaceDetails(): PlaceDetails {
    val componentMap = addressComponents?.toMap() ?: emptyMap()
    return PlaceDetails(
        id = id!!,
        lat = latLng!!.latitude,
        lng = latLng!!.longitude,
        businessName = name!!,
        formattedAddress = address!!,
        street = componentMap["route"] ?: "",
        streetNumber = componentMap["street_number"] ?: "",
        postalCode = componentMap["postal_code"] ?: "",
        city = componentMap["locality"] ?: "",
        state = componentMap["administrative_area_level_1"] ?: "",
        country = componentMap["country"] ?: ""
    )
}
