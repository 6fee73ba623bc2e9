// Stand-in for the place data of Google Places (com.google.android.libraries.places), which needs
// Google's servers: a place with its parts, a prediction that names the typed text, and the field
// and type names. Only the members this app calls; the client beside them answers the requests.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import com.google.android.gms.maps.model.LatLng

class Place internal constructor(
    val id: String?,
    val name: String?,
    val address: String?,
    val latLng: LatLng?,
    val addressComponents: AddressComponents?,
) {
    enum class Field { ID, ADDRESS_COMPONENTS, ADDRESS, LAT_LNG, NAME }

    enum class Type {
        ADMINISTRATIVE_AREA_LEVEL_1, ADMINISTRATIVE_AREA_LEVEL_2, ADMINISTRATIVE_AREA_LEVEL_3, COUNTRY, FLOOR, LOCALITY,
        POINT_OF_INTEREST, POSTAL_CODE, POSTAL_CODE_PREFIX, POSTAL_TOWN, SUBLOCALITY, SUBLOCALITY_LEVEL_1,
        SUBLOCALITY_LEVEL_2, SUBLOCALITY_LEVEL_3, SUBLOCALITY_LEVEL_4, SUBLOCALITY_LEVEL_5, TRAIN_STATION;

        override fun toString() = name.lowercase()
    }
}

class AddressComponent internal constructor(val name: String, val types: List<String>)

class AddressComponents internal constructor(private val components: List<AddressComponent>) {
    fun asList(): List<AddressComponent> = components
}

/** A place whose name or address holds the typed text, which [getPrimaryText] marks in the name. */
class AutocompletePrediction internal constructor(
    val placeId: String,
    private val primaryText: String,
    private val secondaryText: String,
    private val query: String,
    val placeTypes: List<Place.Type>,
) {
    fun getPrimaryText(style: CharacterStyle?): SpannableString = marked(primaryText, style)

    fun getSecondaryText(style: CharacterStyle?): SpannableString = marked(secondaryText, style)

    private fun marked(text: String, style: CharacterStyle?) = SpannableString(text).apply {
        val start = text.indexOf(query, ignoreCase = true)
        if (style != null && start >= 0) setSpan(CharacterStyle.wrap(style), start, start + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
