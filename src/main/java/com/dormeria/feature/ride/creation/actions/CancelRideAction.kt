/*
 * Declares the contract for cancelling a ride by id and version, with a single-emission success or
 * failure result and a Dagger binding to the default implementation.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.textref.TextRef

import dagger.Binds
import dagger.Module

import io.reactivex.Single

interface CancelRideAction {
    operator fun invoke(rideId: String, rideVersion: Int): Single<Result>

    sealed class Result {
        object Success : Result()
        // A null userMessage means the failure carries no text to show.
        data class Failure(val userMessage: TextRef?) : Result()
    }

    @Module
    interface Binders {
        @Binds
        fun cancelRideAction(action: DefaultCancelRideAction): CancelRideAction
    }
}
