/*
 * Defines how favourite places are stored, and the Moshi adapter that turns a list of them into
 * JSON and back. Changes reach observers through items.
 */
package com.dormeria.feature.ride.creation.search

import com.dormeria.api.service.createApiMoshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import io.reactivex.Observable

/** The places the user keeps as favourites, each under a name of the user's. */
interface FavoritesRepository {
    val items: Observable<List<AddressFavorite>>
    fun add(favorite: AddressFavorite)
    fun remove(placeId: String)
}

/** A favourite place: its place id, the user's [name] for it, and its [address]. */
data class AddressFavorite(
    val placeId: String,
    val name: String,
    val address: String,
)

/**
 * Builds the adapter for List<AddressFavorite>. A parameterized type is needed because the list's
 * element type is not kept at runtime.
 */
fun createJsonAdapter(): JsonAdapter<List<AddressFavorite>> =
    createApiMoshi().adapter(Types.newParameterizedType(List::class.java, AddressFavorite::class.java))
