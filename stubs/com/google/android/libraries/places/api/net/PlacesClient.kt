// Stand-in for the client of Google Places (com.google.android.libraries.places), which needs
// Google's servers: it answers autocomplete and place details from a small list of places in the
// stand-in ride server's area, central Berlin, as finished tasks. Only the members this app calls.
package com.google.android.libraries.places.api.net

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place

class FindAutocompletePredictionsRequest private constructor(val query: String) {
    companion object {
        @JvmStatic
        fun newInstance(query: String) = FindAutocompletePredictionsRequest(query)
    }
}

class FindAutocompletePredictionsResponse internal constructor(val autocompletePredictions: List<AutocompletePrediction>)

class FetchPlaceRequest private constructor(val placeId: String, val placeFields: List<Place.Field>) {
    companion object {
        @JvmStatic
        fun newInstance(placeId: String, placeFields: List<Place.Field>) = FetchPlaceRequest(placeId, placeFields)
    }
}

class FetchPlaceResponse internal constructor(val place: Place)

class PlacesClient internal constructor() {

    /** The places whose name or address holds the query, ignoring case; none for a blank query. */
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val query = request.query.trim()
        // Google Places returns at most five predictions, ranked by relevance; this stub returns
        // every match in list order, so a query such as "berlin", which every address holds,
        // yields all seven places.
        val found = PLACES.filter { query.isNotEmpty() && (it.name.contains(query, true) || it.address.contains(query, true)) }
        return Tasks.forResult(FindAutocompletePredictionsResponse(found.map { AutocompletePrediction(it.id, it.name, it.address, query, listOf(it.type)) }))
    }

    /** The place with only the asked fields filled in; an unknown id fails as the service does. */
    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val entry = PLACES.find { it.id == request.placeId }
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place ${request.placeId}")))
        val fields = request.placeFields
        val components = listOfNotNull(
            entry.street?.let { AddressComponent(it, listOf("route")) },
            entry.postalCode?.let { AddressComponent(it, listOf("postal_code")) },
            AddressComponent("Berlin", listOf("locality", "political")),
            AddressComponent("Berlin", listOf("administrative_area_level_1", "political")),
            AddressComponent("Germany", listOf("country", "political")),
        )
        return Tasks.forResult(
            FetchPlaceResponse(
                Place(
                    id = entry.id.takeIf { Place.Field.ID in fields },
                    name = entry.name.takeIf { Place.Field.NAME in fields },
                    address = entry.address.takeIf { Place.Field.ADDRESS in fields },
                    latLng = LatLng(entry.lat, entry.lng).takeIf { Place.Field.LAT_LNG in fields },
                    addressComponents = AddressComponents(components).takeIf { Place.Field.ADDRESS_COMPONENTS in fields },
                )
            )
        )
    }

    private class Entry(
        val id: String, val name: String, val street: String?, val postalCode: String?, val lat: Double, val lng: Double,
        val type: Place.Type = Place.Type.POINT_OF_INTEREST,
    ) {
        val address = listOfNotNull(street, "${postalCode.orEmpty()} Berlin".trim(), "Germany").joinToString(", ")
    }

    private companion object {
        val PLACES = listOf(
            Entry("place-alexanderplatz", "Alexanderplatz", "Alexanderplatz", "10178", 52.5219, 13.4132),
            Entry("place-brandenburger-tor", "Brandenburger Tor", "Pariser Platz", "10117", 52.5163, 13.3777),
            Entry("place-hauptbahnhof", "Berlin Hauptbahnhof", "Europaplatz", "10557", 52.5251, 13.3694, Place.Type.TRAIN_STATION),
            Entry("place-potsdamer-platz", "Potsdamer Platz", "Potsdamer Platz", "10785", 52.5096, 13.3759),
            Entry("place-museumsinsel", "Museumsinsel", "Bodestraße", "10178", 52.5169, 13.4019),
            Entry("place-tempelhofer-feld", "Tempelhofer Feld", "Tempelhofer Damm", "12101", 52.4732, 13.4014),
            Entry("place-berlin", "Berlin", null, null, 52.5200, 13.4050, Place.Type.LOCALITY),
        )
    }
}
