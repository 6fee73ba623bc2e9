package com.dormeria.domain.map.models

import java.io.Serializable

/** A place on the map. */
data class Point(
    val lat: Double,
    val lng: Double,
) : Serializable
