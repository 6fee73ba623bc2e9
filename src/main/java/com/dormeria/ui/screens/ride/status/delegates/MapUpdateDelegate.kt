/*
 * Turns a stream of ride-status screen states into camera updates for the map. Only Ready states
 * pass, and a state is dropped when its status, ride locations, positions and follow-me flag all
 * match the previous one. Nothing is emitted while follow-me is off. Each remaining state is
 * reduced to a list of points chosen by ride status: one point becomes a PositionUpdate and
 * several become a BoundsUpdate.
 */
package com.dormeria.ui.screens.ride.status.delegates

import com.google.android.gms.maps.model.LatLng
import com.dormeria.api.models.ApiVehiclePosition
import com.dormeria.ui.screens.ride.status.map.BoundsUpdate
import com.dormeria.ui.screens.ride.status.map.MapUpdate
import com.dormeria.ui.screens.ride.status.map.PositionUpdate
import com.dormeria.ui.screens.ride.status.model.RideData
import com.dormeria.ui.screens.ride.status.model.RideStatus.Booked
import com.dormeria.ui.screens.ride.status.model.State
import com.dormeria.utils.extensions.toBounds
import com.dormeria.utils.extensions.toLatLng
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

val Observable<State>.actionMapUpdate: Observable<MapUpdate>
    get() = ofType<State.Ready>()
        .distinctUntilChanged { t1, t2 ->
            t1.rideStatus == t2.rideStatus &&
                areRideLocationsEqual(t1.rideData, t2.rideData) &&
                t1.positionData == t2.positionData &&
                t1.followMe == t2.followMe
        }
        .filter { it.followMe }
        .map { readyState ->
            val locations = readyState.resolveMapScene()

            when {
                // Throwing inside map ends the whole Observable with onError, so no further map
                // updates reach subscribers.
                locations.isEmpty() -> error("Scene locations must not be empty in $readyState")
                // A single point has no area to fit bounds around, so the camera is positioned on
                // it instead.
                locations.size == 1 -> PositionUpdate(locations.first())
                else -> BoundsUpdate(locations.toBounds())
            }
        }

private fun areRideLocationsEqual(r1: RideData, r2: RideData): Boolean = r1.pickup == r2.pickup &&
    r1.origin == r2.origin &&
    r1.dropoff == r2.dropoff &&
    r1.destination == r2.destination

private fun State.Ready.resolveMapScene(): List<LatLng> {
    val origin = rideData.origin.toLatLng()
    val pickup = rideData.pickup?.toLatLng()
    val dropoff = rideData.dropoff?.toLatLng()
    val destination = rideData.destination.toLatLng()
    val vehicle = positionData.vehicle?.toLatLng()
    val currentUser = positionData.user
    val allLocations = listOfNotNull(origin, pickup, dropoff, destination)

    // Falls back to all ride locations when the status yields none
    return when {
        // For example, while moving to pickup with no vehicle position yet, the list is pickup,
        // origin and the user's position.
        rideStatus == Booked.Current.MovingToPickup || rideStatus == Booked.Current.ArrivedAtPickup -> listOfNotNull(
            pickup,
            origin,
            vehicle,
            currentUser
        )

        rideStatus == Booked.Current.MovingToDropoff -> listOfNotNull(
            vehicle ?: currentUser ?: pickup,
            dropoff,
            destination
        )

        rideStatus == Booked.Current.ArrivedAtDropoff -> listOfNotNull(vehicle, dropoff, destination)
        // If dropoff is null, only destination remains and the caller emits a PositionUpdate.
        rideStatus is Booked.Finished.Unrated -> listOf(dropoff, destination).filterNotNull()
        else -> allLocations
    }.ifEmpty { allLocations }
}

fun ApiVehiclePosition.toLatLng() = LatLng(lat, lng)
