/*
 * Exposes the map viewport and whether dragging is enabled as streams derived from the shared
 * ride-creation state. It also turns map callbacks into Change events. Each callback pushes a
 * Change onto the knot, the reducers registered in registerPrime fold it into State.Ready, and the
 * two streams read the result back.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.MapMovement
import com.dormeria.feature.ride.creation.domain.MapViewport
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.utils.withMapMovement
import com.dormeria.feature.ride.creation.utils.withMapViewport
import com.dormeria.lib.knot.PrimeRegistrar

import de.halfbit.knot.CompositeKnot

import io.reactivex.Observable

import javax.inject.Inject

@RideCreationScope
internal class DefaultMapDelegate @Inject constructor(
    private val knot: CompositeKnot<State>
) : MapDelegate, PrimeRegistrar<State> {

    /**
     * Emits only when the mapped viewport differs from the last one, so updates to unrelated state
     * fields cause no emission.
     */
    override val mapViewport: Observable<MapViewport> =
        knot.state.map(MapViewportMapper())
            .distinctUntilChanged()

    override val isMapDraggingEnabled: Observable<Boolean> =
        knot.state.map(IsMapDraggingEnabledMapper())
            .distinctUntilChanged()

    override fun registerPrime(knot: CompositeKnot<State>) {
        // The knot parameter shadows the constructor field. The Change values pushed by the
        // methods below are reduced by the handlers attached here.
        knot.registerPrime<Change, Nothing> {
            changes {
                // Before the state is Ready there is nowhere to store the viewport, so idle events
                // in Starting leave the state unchanged and are dropped. A resting map is no
                // longer moving.
                reduce<Change.MapIdle> { change ->
                    when (this) {
                        is State.Ready -> withMapViewport(change.mapViewport).withMapMovement(MapMovement.IDLE).only
                        is State.Starting -> only
                    }
                }
                // Dragging and animating only replace the movement field. The stored viewport
                // stays until the next idle event brings a new one.
                reduce<Change.NewMapMovement> { change ->
                    when (this) {
                        is State.Ready -> copy(mapMovement = change.mapMovement).only
                        is State.Starting -> only
                    }
                }
                // Recentering is applied only in Ready. In Starting the request is dropped, not
                // kept for later.
                reduce<Change.ReCenterMap> {
                    when (this) {
                        is State.Ready -> recalculateViewport().only
                        is State.Starting -> only
                    }
                }
            }
        }
    }

    /**
     * Blocks the calling thread until the state stream yields a value, then reads that state's
     * viewport.
     */
    override fun getCurrentMapViewport(): MapViewport =
        knot.state.blockingFirst().mapViewport

    override fun onMapIdle(mapViewport: MapViewport.CenterOnPoint) {
        knot.change.accept(Change.MapIdle(mapViewport))
    }

    override fun onMapDragging() {
        knot.change.accept(Change.NewMapMovement(MapMovement.DRAGGING))
    }

    override fun onMapAnimating() {
        knot.change.accept(Change.NewMapMovement(MapMovement.ANIMATING))
    }

    /**
     * Computes nothing itself. The viewport is recomputed only when the ReCenterMap reducer runs.
     */
    override fun recalculateViewport() {
        knot.change.accept(Change.ReCenterMap)
    }

    /**
     * Events passed from the public callbacks to the reducers. ReCenterMap is an object because it
     * carries no data.
     */
    internal sealed class Change {
        internal data class MapIdle(val mapViewport: MapViewport.CenterOnPoint) : Change()

        internal data class NewMapMovement(val mapMovement: MapMovement) : Change()

        internal object ReCenterMap : Change()
    }
}
