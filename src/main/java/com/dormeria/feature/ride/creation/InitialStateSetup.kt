/*
 * Builds the first State for the ride creation knot and is run once as a StateBuilder function. It
 * reads the current location permission and the module's startData, so a ride opened with a preset
 * origin, destination, booking time or ids starts from those values.
 */
package com.dormeria.feature.ride.creation

import com.dormeria.feature.ride.creation.domain.MapMovement
import com.dormeria.feature.ride.creation.domain.MapViewport
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.UserLocationData
import com.dormeria.lib.location.actions.GetLocationPermissionAction

import de.halfbit.knot.StateBuilder

// Initial knot state: map centred on the default point, user location depending on the permission.
internal class InitialStateSetup(
    private val getLocationPermissionAction: GetLocationPermissionAction,
    private val module: KnotModule
) : (StateBuilder<State>) -> Unit {

    override fun invoke(stateBuilder: StateBuilder<State>) {
        stateBuilder.initial = State.Starting(
            mapViewport = MapViewport.CenterOnPoint(IOKI_HQ, 0f),
            mapMovement = MapMovement.IDLE,
            userLocationData = when (getLocationPermissionAction().value) {
                // A granted permission maps to Absent, and false or null maps to PermissionDenied.
                true -> UserLocationData.Absent
                else -> UserLocationData.PermissionDenied
            },
            origin = module.startData.origin,
            destination = module.startData.destination,
            bookingTime = module.startData.bookingTime,
            rideId = module.startData.rideId,
            solutionId = module.startData.solutionId
        )
    }
}
