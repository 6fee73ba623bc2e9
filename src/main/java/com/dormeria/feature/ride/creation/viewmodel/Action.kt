package com.dormeria.feature.ride.creation.viewmodel

import androidx.fragment.app.FragmentActivity

interface Action {
    object NavigateBack : Action

    data class RequestLocationPermission(
        val hostActivity: FragmentActivity
    ) : Action

    /**
     * Carries the ride id and version the back press saw.
     */
    data class CancelRide(
        val rideId: String,
        val rideVersion: Int
    ) : Action

    /** The offered solution the user picked, to book it. */
    data class ShowSelectedOffer(val solutionId: String) : Action
}
