package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.domain.MapViewport
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.getDestinationPoint
import com.dormeria.feature.ride.creation.utils.mapViewportFrom
import com.dormeria.feature.ride.creation.utils.toBoundingBox

/**
 * Rebuilds the map viewport for the current step from origin, destination and zoom. Origin and
 * Destination steps keep their viewport unchanged.
 */
private fun State.Ready.recalculateViewport(): State.Ready {
    return when (val currentStep = step) {
        is Step.Booking -> {
            val optionsData = currentStep.optionsData
            // A Booking step without options data has no origin to centre on, so the state is
            // returned as is.
            if (optionsData != null) {
                val viewport = mapViewportFrom(
                    originPoint = optionsData.origin.point,
                    destinationPoint = getDestinationPoint(step),
                    currentZoom = optionsData.locationZoom
                )

                copy(
                    step = currentStep.copy(
                        viewport = viewport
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
                destinationPoint = getDestinationPoint(step),
                currentZoom = currentStep.locationZoom
            )

            copy(step = currentStep.copy(viewport = viewport))
        }

        is Step.PrebookingTime -> {
            // Viewport fallback order: origin with destination, else the product's bounding box,
            // else the step's fallback viewport. When an origin is set, the fallback viewport's
            // zoom is reused.
            val fitBoundingBox = product.boundingBox?.toBoundingBox()?.let {
                MapViewport.FitBoundingBox(it)
            }
            copy(step = currentStep.copy(
                viewport = currentStep.origin?.value?.let { origin ->
                    mapViewportFrom(
                        originPoint = origin.point,
                        destinationPoint = getDestinationPoint(step),
                        currentZoom = currentStep.fallbackLocationViewport.zoom
                    )
                } ?: fitBoundingBox ?: currentStep.fallbackLocationViewport
            ))
        }

        is Step.Time -> {
            // Same fallback order as for PrebookingTime: origin with destination, else the
            // product's bounding box, else the fallback viewport.
            val fitBoundingBox = product.boundingBox?.toBoundingBox()?.let {
                MapViewport.FitBoundingBox(it)
            }
            copy(step = currentStep.copy(
                viewport = currentStep.origin?.value?.let { origin ->
                    mapViewportFrom(
                        originPoint = origin.point,
                        destinationPoint = getDestinationPoint(step),
                        currentZoom = currentStep.fallbackLocationViewport.zoom
                    )
                } ?: fitBoundingBox ?: currentStep.fallbackLocationViewport
            ))
        }
    }
}

/**
 * Every offers sub-state takes origin and zoom from its options data, so all three compute the
 * viewport the same way.
 */
private fun Step.Offers.recalculateViewport(): Step.Offers {
    return when (this) {
        is Step.Offers.Loading -> copy(
            viewport = mapViewportFrom(
                originPoint = optionsData.origin.point,
                destinationPoint = getDestinationPoint(this),
                currentZoom = optionsData.locationZoom
            )
        )
        is Step.Offers.OfferList -> copy(
            viewport = mapViewportFrom(
                originPoint = optionsData.origin.point,
                destinationPoint = getDestinationPoint(this),
                currentZoom = optionsData.locationZoom
            )
        )
        is Step.Offers.Cancelling -> copy(
            viewport = mapViewportFrom(
                originPoint = optionsData.origin.point,
                destinationPoint = getDestinationPoint(this),
                currentZoom = optionsData.locationZoom
            )
        )
    }
}
