/*
 * Defines the flow's two states and the map and location types they hold. Both states expose the
 * viewport, map movement and user location, so map code does not need to know which state it sees.
 */
package com.dormeria.feature.ride.creation.domain

import com.dormeria.api.models.ApiProduct
import com.dormeria.domain.map.models.Point
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.creation.Setting

/**
 * The ride creation flow: Starting until the product is known (holding what the flow was opened
 * with), then Ready with the current step.
 */
internal sealed class State {
    abstract val mapViewport: MapViewport
    abstract val mapMovement: MapMovement
    abstract val userLocationData: UserLocationData

    /**
     * The settings and ids are kept here only until the product is known.
     */
    data class Starting(
        override val mapViewport: MapViewport,
        override val mapMovement: MapMovement,
        override val userLocationData: UserLocationData,
        val origin: Setting<Point>?,
        val destination: Setting<Point>?,
        val bookingTime: Setting<BookingTime>?,
        val rideId: String?,
        val solutionId: String?,
    ) : State()

    /**
     * Ready takes its viewport from the step, so only a change of step moves the map.
     */
    data class Ready(
        override val mapMovement: MapMovement,
        override val userLocationData: UserLocationData,
        val product: ApiProduct,
        val step: Step,
        val pointsOfInterestData: PointsOfInterestData,
    ) : State() {
        /** The map shows what the current step shows. */
        override val mapViewport: MapViewport get() = step.mapViewport
    }
}

/** What the map is doing: resting, moved by the user, or moved by the app. */
enum class MapMovement { IDLE, DRAGGING, ANIMATING }

/** The device's location, as far as the app may and does know it. */
sealed class UserLocationData {
    /**
     * Null unless the location is Present; a denied or absent location has no point.
     */
    open val point: Point? get() = null

    object PermissionDenied : UserLocationData()

    /**
     * Granted is either Absent, without a point, or Present, with one.
     */
    sealed class PermissionGranted : UserLocationData()

    object Absent : PermissionGranted()

    data class Present(override val point: Point) : PermissionGranted()
}
