package com.dormeria.feature.ride.creation.search

import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.lib.places.model.Prediction
import javax.inject.Scope

/** One search screen: its state machine and the delegates that share it. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class SearchScope

/** The search: the typed text, the places found for it, and the product's stations. */
data class Searching(
    val query: String = "",
    val predictions: List<Prediction> = emptyList(),
    val stations: List<Location.Address> = emptyList(),
)
