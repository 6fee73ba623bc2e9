/*
 * Computes the map viewport each step of a ready ride-creation state should show, and turns any
 * State into the viewport and drag flag that map observers use. recalculateViewport returns a copy
 * of State.Ready whose step carries a fresh mapViewport. Origin and Destination steps come back
 * unchanged, and so does Booking when it has no options data. The two mappers are RxJava
 * Functions, so they can be applied with Observable.map to a stream of State.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.domain.MapViewport
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.destinationPoint
import com.dormeria.feature.ride.creation.utils.destinationMustBeStation
import com.dormeria.feature.ride.creation.utils.mapViewportFrom
import com.dormeria.feature.ride.creation.utils.toBoundingBox
import io.reactivex.Observable
import io.reactivex.functions.Function

internal fun State.Ready.recalculateViewport(): State.Ready {
    // Inside the branches, step.destinationPoint reads the same step that currentStep holds, and
    // each branch frames the step's origin point and destination point at a zoom the step stores.
    return when (val currentStep = step) {
        is Step.Booking -> {
            val optionsData = currentStep.optionsData
            // Without options data there is no origin to frame, so the Booking state is returned
            // as it is.
            if (optionsData != null) {
                val viewport = mapViewportFrom(
                    originPoint = optionsData.origin.point,
                    destinationPoint = step.destinationPoint,
                    currentZoom = optionsData.locationZoom
                )

                copy(
                    step = currentStep.copy(
                        mapViewport = viewport
                    )
                )
            } else this
        }

        is Step.Offers -> copy(step = currentStep.recalculateViewport())

        is Step.Destination,
        is Step.Origin -> this

        is Step.Options -> {
            val viewport = mapViewportFrom(
                originPoint = currentStep.origin.point,
                destinationPoint = step.destinationPoint,
                currentZoom = currentStep.locationZoom
            )

            copy(step = currentStep.copy(mapViewport = viewport))
        }

        is Step.PrebookingTime -> {
            // The viewport is chosen in this order: origin and destination framed at the fallback
            // zoom when an origin is set, else the product bounding box when there is one, else
            // the fallback viewport. Example: no origin and no product bounding box leaves
            // fallbackLocationViewport.
            val fitBoundingBox = product.boundingBox?.toBoundingBox()?.let {
                MapViewport.FitBoundingBox(it)
            }
            copy(step = currentStep.copy(
                mapViewport = currentStep.origin?.value?.let { origin ->
                    mapViewportFrom(
                        originPoint = origin.point,
                        destinationPoint = step.destinationPoint,
                        currentZoom = currentStep.fallbackLocationViewport.zoom
                    )
                } ?: fitBoundingBox ?: currentStep.fallbackLocationViewport
            ))
        }

        is Step.Time -> {
            // Same choice as for PrebookingTime, written out again because copy belongs to each
            // step type.
            val fitBoundingBox = product.boundingBox?.toBoundingBox()?.let {
                MapViewport.FitBoundingBox(it)
            }
            copy(step = currentStep.copy(
                mapViewport = currentStep.origin?.value?.let { origin ->
                    mapViewportFrom(
                        originPoint = origin.point,
                        destinationPoint = step.destinationPoint,
                        currentZoom = currentStep.fallbackLocationViewport.zoom
                    )
                } ?: fitBoundingBox ?: currentStep.fallbackLocationViewport
            ))
        }
    }
}

private fun Step.Offers.recalculateViewport(): Step.Offers {
    // All three Offers states compute the same viewport from their optionsData; the when is needed
    // because each subclass has its own copy.
    return when (this) {
        is Step.Offers.Loading -> copy(
            mapViewport = mapViewportFrom(
                originPoint = optionsData.origin.point,
                destinationPoint = destinationPoint,
                currentZoom = optionsData.locationZoom
            )
        )
        is Step.Offers.OfferList -> copy(
            mapViewport = mapViewportFrom(
                originPoint = optionsData.origin.point,
                destinationPoint = destinationPoint,
                currentZoom = optionsData.locationZoom
            )
        )
        is Step.Offers.Cancelling -> copy(
            mapViewport = mapViewportFrom(
                originPoint = optionsData.origin.point,
                destinationPoint = destinationPoint,
                currentZoom = optionsData.locationZoom
            )
        )
    }
}

/** The map: where it looks, and the user moving it. */
internal interface MapDelegate {
    val mapViewport: Observable<MapViewport>
    val isMapDraggingEnabled: Observable<Boolean>
    fun getCurrentMapViewport(): MapViewport
    fun onMapIdle(mapViewport: MapViewport.CenterOnPoint)
    fun onMapDragging()
    fun onMapAnimating()
    fun recalculateViewport()
}

internal class MapViewportMapper : Function<State, MapViewport> {
    /**
     * Reads whatever viewport the State reports, for every kind of State and not only Ready.
     */
    override fun apply(state: State): MapViewport = state.mapViewport
}

/** The user picks a place by moving the map only where a place is being picked, and not when only stations may be picked. */
internal class IsMapDraggingEnabledMapper : Function<State, Boolean> {
    /**
     * && binds tighter than ||, so the station rule applies to Destination only. Example: Ready at
     * Origin gives true, Ready at Destination with destinationMustBeStation set gives false, and
     * any non-Ready state gives false.
     */
    override fun apply(state: State): Boolean = state is State.Ready &&
        (state.step is Step.Origin || state.step is Step.Destination && !state.destinationMustBeStation)
}
