package com.dormeria.feature.ride.creation.search

import com.dormeria.feature.ride.creation.domain.Location

/**
 * Rows in the search list. Each subtype pairs with the ViewHolder subclass of the same name.
 */
sealed class SearchResult {
    /**
     * A search result.
     *
     * @property placeId Place ID of the search result.
     * @property mainText Main text for display.
     * @property subText Text to display underneath the main text.
     * @property favorite Whether the result is a favorite.
     */
    data class Places(
        val placeId: String,
        val mainText: CharSequence,
        val subText: CharSequence,
        val favorite: Boolean,
    ) : SearchResult()

    /**
     * A station entry.
     *
     * @property location Station address to display.
     */
    data class Station(
        val location: Location.Address,
    ) : SearchResult() {
        /**
         * The station name is the main line. subText falls back to this same value when neither
         * street nor city gives a usable, different text.
         */
        val mainText: CharSequence
            get() = location.locationName

        // First non-blank of street name and city that differs from the main text, else the location name.
        val subText: CharSequence
            get() = listOfNotNull(location.streetName, location.city)
                .firstOrNull { it.isNotBlank() && it != mainText } ?: location.locationName
    }

    /**
     * The *Choose on map* option.
     */
    object ChooseOnMap : SearchResult()
}
