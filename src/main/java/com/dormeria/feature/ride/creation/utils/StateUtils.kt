/*
 * Pure helpers that return modified copies of the ride-creation State, plus read-only queries on
 * it. Starting keeps viewport, movement and location directly, while Ready routes the viewport and
 * booking data through its current Step. The location helpers keep permission and point
 * consistent, so a point is stored only while permission is granted. Booking-option edits apply
 * only in steps that carry options: Starting throws, and Booking or Offers log a warning and
 * return the state unchanged.
 */
package com.dormeria.feature.ride.creation.utils

import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.domain.BookingOperation
import com.dormeria.feature.ride.creation.domain.BookingOptions
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.MapMovement
import com.dormeria.feature.ride.creation.domain.MapViewport
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.domain.UserLocationData
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity

internal fun State.isMapAnimating() = mapMovement == MapMovement.ANIMATING

internal fun State.isMapIdle() = mapMovement == MapMovement.IDLE

internal fun State.isMapDragging() = mapMovement == MapMovement.DRAGGING

internal fun State.isPointOfInterestFocused(): Boolean {
    // A Starting state never has a focused point of interest.
    val ready = this as? State.Ready ?: return false
    // Both conditions must hold; a selected id with a null marker, or with its info window hidden,
    // gives false.
    return ready.pointsOfInterestData.selectedPointOfInterestId != null &&
        ready.pointsOfInterestData.selectedMarker?.isInfoWindowShown == true
}

/**
 * Ready keeps the viewport on its Step rather than on the State, so the step decides how to store
 * it.
 */
internal fun State.withMapViewport(mapViewport: MapViewport): State =
    when (this) {
        is State.Starting -> copy(mapViewport = mapViewport)
        is State.Ready -> copy(step = step.withMapViewport(mapViewport))
    }

internal fun State.withMapMovement(mapMovement: MapMovement): State =
    when (this) {
        is State.Starting -> copy(mapMovement = mapMovement)
        is State.Ready -> copy(mapMovement = mapMovement)
    }

/**
 * Granting permission keeps an already known point as Present or records Absent. Revoking it
 * discards any point as PermissionDenied.
 */
internal fun State.withLocationPermission(locationPermissionGranted: Boolean): State {
    val userLocationData =
        if (locationPermissionGranted) {
            userLocationData.point?.let { UserLocationData.Present(it) } ?: UserLocationData.Absent
        } else {
            UserLocationData.PermissionDenied
        }

    return when (this) {
        is State.Starting -> copy(userLocationData = userLocationData)
        is State.Ready -> copy(userLocationData = userLocationData)
    }
}

internal fun State.withUserLocation(point: Point?): State {
    val userLocationData =
        when {
            // A point is accepted only when the current data is already PermissionGranted, and a
            // null point under permission becomes Absent. Any other prior data yields
            // PermissionDenied, whatever point arrives.
            userLocationData is UserLocationData.PermissionGranted && point != null -> UserLocationData.Present(point)
            userLocationData is UserLocationData.PermissionGranted -> UserLocationData.Absent
            else -> UserLocationData.PermissionDenied
        }

    return when (this) {
        is State.Starting -> copy(userLocationData = userLocationData)
        is State.Ready -> copy(userLocationData = userLocationData)
    }
}

/**
 * change is used only in the error and log messages. The Options step runs block on its non-null
 * options. Destination, Origin, Time and PrebookingTime hold nullable options, so null stays null
 * and block is not called.
 */
internal inline fun State.updateBookingOptions(
    change: Any,
    block: BookingOptions.() -> BookingOptions,
): State =
    when (this) {
        is State.Starting -> error("Unexpected $change in $this")
        is State.Ready ->
            when (step) {
                is Step.Booking,
                is Step.Offers -> {
                    // Booking and Offers carry no editable options, so the change is logged when
                    // WARN is enabled and then dropped, rather than throwing as Starting does.
                    if (Logger.isLoggable(Severity.WARN)) {
                        Logger.logWarn(this, "Unexpected $change in $this", null)
                    }

                    this
                }

                is Step.Options ->
                    copy(
                        step =
                            step.copy(
                                options = step.options.block(),
                            ),
                    )

                is Step.Destination ->
                    copy(
                        step =
                            step.copy(
                                options = step.options?.block(),
                            ),
                    )

                is Step.Origin ->
                    copy(
                        step =
                            step.copy(
                                options = step.options?.block(),
                            ),
                    )

                is Step.Time ->
                    copy(
                        step =
                            step.copy(
                                options = step.options?.block(),
                            ),
                    )

                is Step.PrebookingTime ->
                    copy(
                        step =
                            step.copy(
                                options = step.options?.block(),
                            ),
                    )
            }
    }

/**
 * Outside a Booking step the step is kept as it is; passing null clears the booking info.
 */
internal fun State.Ready.updateActiveBookingData(
    info: Step.Booking.ActiveBookingData?,
) = copy(step = (step as? Step.Booking)?.copy(info = info) ?: step)

/**
 * If the step is not Booking or has no info, null is passed on. That leaves a Booking step without
 * info and leaves any other step unchanged.
 */
internal fun State.Ready.updateBookingOperation(
    bookingOperation: BookingOperation,
) = updateActiveBookingData((step as? Step.Booking)?.info?.copy(bookingOperation = bookingOperation))

/**
 * True only for a Ready state in the Destination step where destinationMustBeStation holds.
 */
internal fun State.isPickingFixedStation(): Boolean =
    when (this) {
        is State.Ready -> step is Step.Destination && destinationMustBeStation
        is State.Starting -> false
    }

/**
 * Example: a product that requires fixed stations, with an Address origin whose stationId is null,
 * gives true. The same origin with a stationId, or any origin that is not an Address, gives false.
 */
internal val State.Ready.destinationMustBeStation
    get(): Boolean {
        val originLocation = step.originLocation
        return product.requiresFixedStation &&
            originLocation is Location.Address &&
            originLocation.stationId == null
    }
