package com.dormeria.domain.ride.models.creation

import java.io.Serializable

/** A value of the ride being created; a confirmed one is not asked for again. */
sealed class Setting<out T> : Serializable {
    data class Confirmed<out T>(val value: T) : Setting<T>()
}
