/*
 * Plain data carried out of the places lookups: predictions while typing, details for a chosen
 * place, and PlacesException to wrap a failure.
 */
package com.dormeria.lib.places.model

import android.text.SpannableString

/** A place found by a typed text; the typed part is marked in its texts. */
data class Prediction(
    val primaryText: SpannableString,
    val secondaryText: SpannableString,
    val placeId: String,
    val types: List<String>,
)

/** A place with its address parts; a part the place lacks is empty. */
data class PlaceDetails(
    val id: String,
    val lat: Double,
    val lng: Double,
    val businessName: String,
    val formattedAddress: String,
    val street: String,
    val streetNumber: String,
    val postalCode: String,
    val city: String,
    val state: String,
    val country: String,
)

/**
 * Keeps the underlying error as its cause, so a log shows both the message and the original
 * failure.
 */
class PlacesException(message: String, cause: Throwable) : Exception(message, cause)
