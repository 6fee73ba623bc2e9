package com.dormeria.feature.ride.creation.search

import com.dormeria.lib.local.storage.PersistedValue
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.squareup.moshi.JsonAdapter

import dagger.Reusable

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.io.IOException

import javax.inject.Inject

/**
 * A [FavoritesRepository] implementation which persists favorites as JSON in a [PersistedValue].
 *
 * @property persistedValue Backing storage for favorites.
 * @constructor Create a [FavoritesRepository] implementation persisting to [PersistedValue].
 */
@Reusable
class SharedPreferencesFavoritesRepository @Inject constructor(
    private val persistedValue: PersistedValue<String>,
) : FavoritesRepository {
    /**
     * Must stay declared before subject. The subject's initialiser calls load(), which reads this
     * delegate, so reordering would leave it uninitialised during construction.
     */
    private val jsonAdapter: JsonAdapter<List<AddressFavorite>> by lazy { createJsonAdapter() }

    /**
     * Seeded with the persisted list at construction, so a new subscriber to items receives the
     * current favorites at once.
     */
    private val subject = BehaviorSubject.createDefault<List<AddressFavorite>>(load())

    override val items: Observable<List<AddressFavorite>> = subject

    override fun add(favorite: AddressFavorite) {
        val favorites = subject.value ?: emptyList()

        // An equal favorite already present means no write and no emission.
        if (favorite in favorites) return

        save(favorites + favorite)
    }

    override fun remove(placeId: String) {
        val favorites = subject.value?.toMutableList() ?: mutableListOf()

        // Drops every entry with this placeId, not just the first.
        val removedAny = favorites.removeAll { it.placeId == placeId }

        // When nothing matched, storage is not rewritten and no update is emitted.
        if (removedAny) {
            save(favorites)
        }
    }

    /**
     * Save the given [favorites] to [persistedValue], and emit an update.
     *
     * @param favorites Favorites list to save.
     */
    private fun save(favorites: List<AddressFavorite>) {
        // Serialise, persist, then emit. If toJson throws, neither storage nor subscribers change.
        val favoritesJson = jsonAdapter.toJson(favorites)

        persistedValue.value = favoritesJson

        subject.onNext(favorites)
    }

    /**
     * Load the currently-saved favorites.
     *
     * @return An empty list if nothing is saved or the saved data can't be read, otherwise the previously-saved favorites.
     */
    @Suppress("ReturnCount")
    private fun load(): List<AddressFavorite> {
        val favoritesJson = persistedValue.value

        // Null or empty storage yields an empty list without invoking the adapter.
        if (favoritesJson.isNullOrEmpty()) return emptyList()

        return try {
            // A null result is treated like malformed JSON, so both paths share the logged
            // empty-list fallback.
            jsonAdapter.fromJson(favoritesJson)
                ?: throw IOException("deserialising favorites returned null")
        } catch (e: IOException) {
            if (Logger.isLoggable(Severity.ERROR)) {
                Logger.logError(
                    this,
                    "Failure deserialising favorites, defaulting to empty list.",
                    e,
                )
            }

            // Unreadable stored data is left in place here. Only the next save() overwrites it.
            emptyList()
        }
    }
}
