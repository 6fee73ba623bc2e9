/*
 * Wraps each value of the ride being created with whether the user accepted it; both cases expose
 * value, so readers need not match on the case.
 */
package com.dormeria.domain.ride.models.creation

import java.io.Serializable

/** A value of the ride being created; a confirmed one is not asked for again. */
sealed class Setting<out T> : Serializable {
    abstract val value: T

    data class Confirmed<out T>(override val value: T) : Setting<T>()

    /** Proposed (by the map, a search or an earlier ride) but not yet accepted by the user. */
    data class Unconfirmed<out T>(override val value: T) : Setting<T>()

    /**
     * Keeps the value and drops confirmation, starting from either case.
     */
    fun unconfirm(): Setting<T> = Unconfirmed(value)
}
