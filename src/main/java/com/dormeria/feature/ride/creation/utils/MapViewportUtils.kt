/*
 * Helpers for the ride creation map. They turn locations and points into viewports, read a
 * viewport's centre, and wrap values in confirmed or unconfirmed settings.
 */
package com.dormeria.feature.ride.creation.utils

import com.dormeria.domain.map.models.BoundingBox
import com.dormeria.domain.map.models.Point
import com.dormeria.domain.ride.models.creation.Setting
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.MapViewport

fun Location.toMapViewport(zoom: Float) = point.toMapViewport(zoom)

fun Point.toMapViewport(zoom: Float) = MapViewport.CenterOnPoint(this, zoom)

/** Centred on the origin at [currentZoom], or, with a destination elsewhere, fitting both. */
fun mapViewportFrom(originPoint: Point, destinationPoint: Point?, currentZoom: Float): MapViewport =
    if (destinationPoint == null || destinationPoint == originPoint) {
        // With no destination, or one at the origin itself, the map keeps the current zoom instead
        // of fitting a box with no size.
        originPoint.toMapViewport(currentZoom)
    } else {
        // Example: an origin of (52.5, 13.4) and a destination of (52.4, 13.5) give the box from
        // (52.4, 13.4) to (52.5, 13.5).
        MapViewport.FitBoundingBox(
            BoundingBox(
                Point(minOf(originPoint.lat, destinationPoint.lat), minOf(originPoint.lng, destinationPoint.lng)),
                Point(maxOf(originPoint.lat, destinationPoint.lat), maxOf(originPoint.lng, destinationPoint.lng)),
            )
        )
    }

/**
 * A box's centre is the mean of its corners, so the box above gives (52.45, 13.45).
 */
fun MapViewport.getCenter(): Point = when (this) {
    is MapViewport.CenterOnPoint -> point
    is MapViewport.FitBoundingBox -> Point((min.lat + max.lat) / 2, (min.lng + max.lng) / 2)
}

/** The map's centre as a place that is still to be named. */
fun MapViewport.toLocation(): Location = Location.Raw(getCenter())

/**
 * The value is wrapped as is, and map keeps whichever of the two kinds it receives.
 */
fun <T> T.confirmed(): Setting<T> = Setting.Confirmed(this)

fun <T> T.unconfirmed(): Setting<T> = Setting.Unconfirmed(this)

/** The same setting, confirmed or not, for another value. */
fun <T, R> Setting<T>.map(transform: (T) -> R): Setting<R> = when (this) {
    is Setting.Confirmed -> Setting.Confirmed(transform(value))
    is Setting.Unconfirmed -> Setting.Unconfirmed(transform(value))
}

/** Why a picked time can't be booked. */
enum class TimeError { IN_PAST, TOO_EARLY, TOO_LATE }
