/*
 * Keeps the permission and the device's position in the shared state. The source turns each
 * permission value into a Permission change and, while granted, follows it with GPS fixes as
 * Located changes. The reducers store both with withLocationPermission and withUserLocation. A
 * RequestLocationPermission action, emitted by the my-location reducer, is served here through the
 * host activity's navigator.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.utils.withLocationPermission
import com.dormeria.feature.ride.creation.utils.withUserLocation
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.location.LocationPermissionRepository
import com.dormeria.lib.navigator.NavigatorProvider
import com.dormeria.lib.navigator.destination.Destination
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import javax.inject.Inject
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

/**
 * The device's location in the flow: whether the app may read it, checked again whenever the
 * permission changes, and while it may, where the device is. Asking for the permission opens its
 * rationale as a workflow of its own.
 */
@RideCreationScope
internal class DefaultUserLocationDelegate @Inject constructor(
    knot: CompositeKnot<State>,
    private val locationPermissionRepository: LocationPermissionRepository,
    private val context: Context,
) : PrimeRegistrar<State> {

    /** Where the device is, while that is known. */
    val userLocation: Observable<Optional<Point>> = knot.state.map { it.userLocationData.point.toOptional() }.distinctUntilChanged()

    private sealed class Change {
        data class Permission(val granted: Boolean) : Change()
        data class Located(val point: Point) : Change()
    }

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            events {
                // The permission first, so that the locations that follow it are kept.
                source {
                    // switchMap disposes the location stream whenever the permission value
                    // changes, which removes the GPS listener, so a revoked permission stops
                    // updates.
                    locationPermissionRepository.locationPermissionGranted.switchMap { granted ->
                        val permission = Observable.just<Change>(Change.Permission(granted))
                        if (granted) permission.concatWith(locations().map { Change.Located(it) }) else permission
                    }
                }
            }
            changes {
                reduce<Change.Permission> { change -> withLocationPermission(change.granted).only }
                reduce<Change.Located> { change -> withUserLocation(change.point).only }
            }
            actions {
                watch<Action.RequestLocationPermission> { action ->
                    (action.hostActivity as NavigatorProvider).navigator.startWorkflow(Destination.Generic.LocationPermission)
                }
            }
        }
    }

    /** The last known location of the device, then each new one, until disposed. */
    private fun locations(): Observable<Point> = Observable.create { emitter ->
        val manager = context.getSystemService(LocationManager::class.java)
        // Each fix delivered to the listener becomes a Point on the emitter.
        val listener = LocationListener { emitter.onNext(Point(it.latitude, it.longitude)) }
        try {
            // The cached GPS fix, if any, goes through the same listener, so a point can arrive
            // before the first update.
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { listener.onLocationChanged(it) }
            // Updates are requested with a minimum time of MIN_INTERVAL_MILLIS and a minimum
            // distance of MIN_DISTANCE_METERS between them, and are delivered on the main looper.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_INTERVAL_MILLIS, MIN_DISTANCE_METERS, listener, Looper.getMainLooper())
            // Disposal removes the listener, which is how the switchMap above ends GPS updates.
            emitter.setCancellable { manager.removeUpdates(listener) }
        } catch (e: SecurityException) {
            // Without the runtime permission these calls throw SecurityException, and the stream
            // then completes with no points rather than failing the source.
            emitter.onComplete()
        }
    }

    private companion object {
        /**
         * Thresholds for requestLocationUpdates: at least 5 000 ms and 10 m between updates.
         */
        const val MIN_INTERVAL_MILLIS = 5_000L
        const val MIN_DISTANCE_METERS = 10f
    }
}
