/*
 * Moves a ride-creation Step backward, clears the confirmation of its settings, and reads booking
 * time, origin and destination the same way from every Step variant. Each backward move rebuilds
 * the earlier variant from the data the current one carries. Offers and Booking go back through
 * their stored optionsData, and Booking may instead use the ride info returned by the API. The
 * unconfirm helpers chain previous() calls until they reach the wanted step, then clear the
 * relevant Setting. Map viewport updates feed into origin or destination selection: a location is
 * replaced by the map centre unless it is a known address within one metre of that centre.
 */
package com.dormeria.feature.ride.creation.utils

import com.dormeria.api.models.ApiLocation
import com.dormeria.domain.map.models.Point
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.Lounge
import com.dormeria.domain.ride.models.creation.Setting
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.MapViewport
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.domain.TimePickerConfig

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Distance in metres below which isCloseTo treats a map centre and an address as the same spot.
 */
private const val CLOSENESS_THRESHOLD_METERS = 1

/**
 * Flat conversion factor. A degree difference d counts as d / 0.00001 metres, so 0.000005 degrees
 * is 0.5 m.
 */
private const val DEGREES_PER_METER = 0.00001

/**
 * Dispatches to the variant-specific previous(). Time is the first step, so it has no predecessor
 * and returns null.
 */
internal fun Step.previous(): Step? = when (this) {
    is Step.Time -> null
    is Step.PrebookingTime -> previous()
    is Step.Origin -> previous()
    is Step.Destination -> previous()
    is Step.Options -> previous()
    is Step.Offers -> previous()
    is Step.Booking -> previous()
}

/**
 * Returns to Time with the chosen booking time kept but unconfirmed. Origin and destination are
 * unconfirmed too when present.
 */
internal fun Step.PrebookingTime.previous() =
    Step.Time(
        bookingTime.unconfirm(),
        origin?.unconfirm(),
        destination?.unconfirm(),
        options,
        mapViewport,
        fallbackLocationViewport
    )

/**
 * Origin holds the booking time as a plain value, so unconfirmed() turns it back into a Setting.
 * The map viewport is built by mapViewportFrom from the origin point, plus the destination point
 * when there is one, at the current zoom. The fallback viewport centres on the origin alone.
 */
internal fun Step.Origin.previous() =
    Step.Time(
        bookingTime.unconfirmed(),
        origin.unconfirm(),
        destination?.unconfirm(),
        options,
        mapViewportFrom(origin.value.point, destination?.value?.point, zoom),
        origin.value.toMapViewport(zoom)
    )

/**
 * The plain origin is turned back into an unconfirmed Setting so it can be edited again. The
 * destination Setting is unconfirmed but kept. originArea becomes the Origin step's area.
 */
internal fun Step.Destination.previous() =
    Step.Origin(
        bookingTime = bookingTime,
        origin = origin.unconfirmed(),
        destination = destination.unconfirm(),
        options = options,
        area = originArea,
        zoom = zoom
    )

/**
 * Options' destinationArea and locationZoom become Destination's area and zoom. The origin stays a
 * plain Location, as Destination holds it.
 */
internal fun Step.Options.previous() =
    Step.Destination(
        bookingTime = bookingTime,
        origin = origin,
        destination = destination.unconfirmed(),
        options = options,
        originArea = originArea,
        area = destinationArea,
        zoom = locationZoom,
    )

/**
 * creatingRide is false: back in the options, no ride is being created.
 */
internal fun Step.Offers.previous() =
    Step.Options(
        bookingTime = optionsData.bookingTime,
        origin = optionsData.origin,
        destination = optionsData.destination,
        options = optionsData.options,
        originArea = optionsData.originArea,
        destinationArea = optionsData.destinationArea,
        constraints = optionsData.constraints,
        locationZoom = optionsData.locationZoom,
        creatingRide = false,
        mapViewport = mapViewport
    )

/**
 * Booking rebuilds Options from optionsData when present, otherwise it falls back to Time built
 * from the ride info. Offers uses its normal previous(). Every other step is returned unchanged.
 */
internal fun Step.previousAfterCancel(): Step {
    return when (this) {
        is Step.Booking -> optionsData?.let {
            // Unlike Booking.previous(), cancelling never leads to an Offers screen, even when
            // multiple booking solutions are supported.
            Step.Options(
                bookingTime = optionsData.bookingTime,
                origin = optionsData.origin,
                destination = optionsData.destination,
                options = optionsData.options,
                originArea = optionsData.originArea,
                destinationArea = optionsData.destinationArea,
                constraints = optionsData.constraints,
                locationZoom = optionsData.locationZoom,
                creatingRide = false,
                mapViewport = mapViewport
            )
        } ?: Step.Time(
            bookingTime = getBookingTime()?.confirmed(),
            origin = getOrigin()?.confirmed(),
            destination = getDestination()?.confirmed(),
            options = null,
            mapViewport = mapViewport,
            fallbackLocationViewport = info?.rideData?.origin.let { Point(it?.lat ?: 0.0, it?.lng ?: 0.0) }
                .toMapViewport(10f)
        )
        is Step.Offers -> this.previous()
        else -> this
    }
}

/**
 * Picks the earlier screen in this order. OfferList applies when multiple booking solutions are
 * supported and both optionsData and ride info exist. Loading applies when only optionsData
 * exists. Options comes next, and Time last. Example: supportsMultipleBookingSolutions true,
 * optionsData set and info null gives Offers.Loading. The Time fallback marks each value from the
 * getters as confirmed. Its fallback viewport sits at zoom 10 on the ride origin, or on 0.0, 0.0
 * when that is missing.
 */
internal fun Step.Booking.previous() =
    if (supportsMultipleBookingSolutions && optionsData != null && info?.rideData != null) {
        Step.Offers.OfferList(
            optionsData,
            mapViewport,
            rideId,
            info.rideData,
        )
    } else if (supportsMultipleBookingSolutions && optionsData != null) {
        Step.Offers.Loading(optionsData, mapViewport, rideId)
    } else optionsData?.let {
        // Reached when multiple booking solutions are unsupported or optionsData is null. In the
        // null case let yields null and the Time branch is built.
        Step.Options(
            bookingTime = optionsData.bookingTime,
            origin = optionsData.origin,
            destination = optionsData.destination,
            options = optionsData.options,
            originArea = optionsData.originArea,
            destinationArea = optionsData.destinationArea,
            constraints = optionsData.constraints,
            locationZoom = optionsData.locationZoom,
            creatingRide = false,
            mapViewport = mapViewport
        )
    } ?: Step.Time(
        bookingTime = getBookingTime()?.confirmed(),
        origin = getOrigin()?.confirmed(),
        destination = getDestination()?.confirmed(),
        options = null,
        mapViewport = mapViewport,
        fallbackLocationViewport = info?.rideData?.origin.let { Point(it?.lat ?: 0.0, it?.lng ?: 0.0) }.toMapViewport(10f)
    )

/**
 * Clears only what the current step edits. Time and PrebookingTime clear all three settings, and
 * PrebookingTime turns into a Time step on the way. Origin clears both locations and Destination
 * clears the destination. Later steps are left as they are.
 */
internal fun Step.unconfirmCurrent(): Step = when (this) {
    is Step.Time -> unconfirmAll()
    is Step.PrebookingTime -> unconfirmAll()
    is Step.Origin -> unconfirmLocations()
    is Step.Destination -> unconfirmDestination()
    is Step.Options,
    is Step.Offers,
    is Step.Booking -> this
}

/**
 * Always ends on a Time step. Origin.previous() already unconfirms everything, so Origin needs one
 * hop. Destination needs two hops (Destination, Origin, Time) and Options needs three. Offers and
 * Booking step back once and recurse.
 */
internal fun Step.unconfirmAll(): Step.Time = when (this) {
    is Step.Time -> copy(
        bookingTime = bookingTime?.unconfirm(),
        origin = origin?.unconfirm(),
        destination = destination?.unconfirm()
    )
    is Step.PrebookingTime -> previous()
    is Step.Origin -> previous()
    is Step.Destination -> previous().previous()
    is Step.Options -> previous().previous().previous()
    is Step.Offers -> previous().unconfirmAll()
    is Step.Booking -> previous().unconfirmAll()
}

/**
 * Keeps booking time state and unconfirms both locations. Destination.previous() already
 * unconfirms both, so Destination needs one hop and Options needs two.
 */
internal fun Step.unconfirmLocations(): Step = when (this) {
    is Step.Time -> copy(origin = origin?.unconfirm(), destination = destination?.unconfirm())
    is Step.PrebookingTime -> copy(origin = origin?.unconfirm(), destination = destination?.unconfirm())
    is Step.Origin -> copy(origin = origin.unconfirm(), destination = destination?.unconfirm())
    is Step.Destination -> previous()
    is Step.Options -> previous().previous()
    is Step.Offers -> previous().unconfirmLocations()
    is Step.Booking -> previous().unconfirmLocations()
}

/**
 * Same pattern for the destination alone. Options needs one hop because Options.previous() already
 * turns the destination into an unconfirmed Setting. Origin and booking time keep their state.
 */
internal fun Step.unconfirmDestination(): Step = when (this) {
    is Step.Time -> copy(destination = destination?.unconfirm())
    is Step.PrebookingTime -> copy(destination = destination?.unconfirm())
    is Step.Origin -> copy(destination = destination?.unconfirm())
    is Step.Destination -> copy(destination = destination.unconfirm())
    is Step.Options -> previous()
    is Step.Offers -> previous().unconfirmDestination()
    is Step.Booking -> previous().unconfirmDestination()
}

/**
 * True when the setting edited on the current step is already Confirmed. Steps from Options on
 * always return false.
 */
internal fun Step.isVerifying(): Boolean = when (this) {
    is Step.Time -> bookingTime is Setting.Confirmed
    is Step.PrebookingTime -> bookingTime is Setting.Confirmed
    is Step.Origin -> origin is Setting.Confirmed
    is Step.Destination -> destination is Setting.Confirmed
    is Step.Options,
    is Step.Offers,
    is Step.Booking -> false
}

/**
 * On the first two steps the booking time is a Setting, unwrapped to its value. From Origin to
 * Options it is a plain value. Offers takes it from optionsData, and Booking from the ride info or
 * optionsData.
 */
internal val Step.bookingTime: BookingTime?
    get() = when (this) {
        is Step.Time -> bookingTime?.value
        is Step.PrebookingTime -> bookingTime.value
        is Step.Origin -> bookingTime
        is Step.Destination -> bookingTime
        is Step.Options -> bookingTime
        is Step.Offers -> optionsData.bookingTime
        is Step.Booking -> getBookingTime()
    }

/**
 * Up to Origin the origin Setting is used as it is. From Destination on, the plain Location is
 * wrapped with confirmed(), so every branch has the same Setting type for the trailing
 * ?.value?.point.
 */
internal val Step.originPoint: Point?
    get() = when (this) {
        is Step.Time -> origin
        is Step.PrebookingTime -> origin
        is Step.Origin -> origin
        is Step.Destination -> origin.confirmed()
        is Step.Options -> origin.confirmed()
        is Step.Offers -> optionsData.origin.confirmed()
        is Step.Booking -> getOrigin()?.confirmed()
    }?.value?.point

/**
 * Same as originPoint, except the destination stays a Setting up to and including the Destination
 * step.
 */
internal val Step.destinationPoint: Point?
    get() = when (this) {
        is Step.Time -> destination
        is Step.PrebookingTime -> destination
        is Step.Origin -> destination
        is Step.Destination -> destination
        is Step.Options -> destination.confirmed()
        is Step.Offers -> optionsData.destination.confirmed()
        is Step.Booking -> getDestination()?.confirmed()
    }?.value?.point

/**
 * Gives the Location without its Setting wrapper, or null where no origin is set yet.
 */
internal val Step.originLocation: Location?
    get() = when (this) {
        is Step.Time -> origin?.value
        is Step.PrebookingTime -> origin?.value
        is Step.Origin -> origin.value
        is Step.Destination -> origin
        is Step.Options -> origin
        is Step.Offers -> optionsData.origin
        is Step.Booking -> getOrigin()
    }

internal val Step.destinationLocation: Location?
    get() = when (this) {
        is Step.Time -> destination?.value
        is Step.PrebookingTime -> destination?.value
        is Step.Origin -> destination?.value
        is Step.Destination -> destination.value
        is Step.Options -> destination
        is Step.Offers -> optionsData.destination
        is Step.Booking -> getDestination()
    }

/**
 * Non-null only on Time and PrebookingTime. Later steps return null even though a booking time
 * exists, so use bookingTime to read the value there.
 */
internal val Step.bookingTimeSetting: Setting<BookingTime>?
    get() = when (this) {
        is Step.Time -> bookingTime
        is Step.PrebookingTime -> bookingTime
        is Step.Origin -> null
        is Step.Destination -> null
        is Step.Options -> null
        is Step.Offers -> null
        is Step.Booking -> null
    }

/**
 * Non-null only up to the Origin step. Use originLocation on later steps.
 */
internal val Step.originSetting: Setting<Location>?
    get() = when (this) {
        is Step.Time -> origin
        is Step.PrebookingTime -> origin
        is Step.Origin -> origin
        is Step.Destination -> null
        is Step.Options -> null
        is Step.Offers -> null
        is Step.Booking -> null
    }

/**
 * Non-null only up to the Destination step.
 */
internal val Step.destinationSetting: Setting<Location>?
    get() = when (this) {
        is Step.Time -> destination
        is Step.PrebookingTime -> destination
        is Step.Origin -> destination
        is Step.Destination -> destination
        is Step.Options -> null
        is Step.Offers -> null
        is Step.Booking -> null
    }

/**
 * Most variants just store the viewport. Origin and Destination go to their own overloads, so the
 * viewport can also move the edited location and zoom.
 */
internal fun Step.withMapViewport(mapViewport: MapViewport): Step = when (this) {
    is Step.Time -> copy(mapViewport = mapViewport)
    is Step.PrebookingTime -> copy(mapViewport = mapViewport)
    is Step.Origin -> withMapViewport(mapViewport)
    is Step.Destination -> withMapViewport(mapViewport)
    is Step.Options -> copy(mapViewport = mapViewport)
    is Step.Offers.Loading -> copy(mapViewport = mapViewport)
    is Step.Offers.OfferList -> copy(mapViewport = mapViewport)
    is Step.Offers.Cancelling -> copy(mapViewport = mapViewport)
    is Step.Booking -> copy(mapViewport = mapViewport)
}

/**
 * Moves the origin to the viewport centre when shouldOverwriteWith allows it. The zoom is taken
 * only from a CenterOnPoint viewport; a bounding box keeps the previous zoom.
 */
internal fun Step.Origin.withMapViewport(mapViewport: MapViewport) = copy(
    origin = origin.withMapViewport(mapViewport),
    zoom = (mapViewport as? MapViewport.CenterOnPoint)?.zoom ?: zoom
)

/**
 * Same rule as the Origin overload, applied to the destination.
 */
internal fun Step.Destination.withMapViewport(mapViewport: MapViewport) = copy(
    destination = destination.withMapViewport(mapViewport),
    zoom = (mapViewport as? MapViewport.CenterOnPoint)?.zoom ?: zoom
)

/**
 * Opens the time picker with config.initialBookingTime as an unconfirmed Setting, replacing any
 * booking time Time held. Locations, options and both viewports carry over.
 */
internal fun Step.Time.toPrebookingTime(config: TimePickerConfig) = Step.PrebookingTime(
    bookingTime = config.initialBookingTime.unconfirmed(),
    origin,
    destination,
    options,
    mapViewport,
    fallbackLocationViewport,
    config
)

/**
 * Replaces the value through map with the location derived from the viewport.
 */
private fun Setting<Location>.withMapViewport(mapViewport: MapViewport) = if (shouldOverwriteWith(mapViewport)) {
    map { mapViewport.toLocation() }
} else {
    this
}

/**
 * Example: an address at the same point as a CenterOnPoint centre is kept. One 0.00002 degrees
 * away counts as 2 m, which is not close, so it is replaced.
 */
private fun Setting<Location>.shouldOverwriteWith(mapViewport: MapViewport): Boolean = when (value) {
    // Always overwrite raw points
    is Location.Raw -> true
    // Don't overwrite known addresses unless the center is far away from them
    is Location.Address -> when (mapViewport) {
        is MapViewport.CenterOnPoint -> value.point.isCloseTo(mapViewport.getCenter()).not()
        // Always overwrite known address with a bounding box
        is MapViewport.FitBoundingBox -> true
    }
}

/**
 * Treats latitude and longitude degree differences as a flat Euclidean distance and converts it
 * with DEGREES_PER_METER. Example: differences of 0.000003 and 0.000004 give 0.000005 degrees,
 * which is 0.5 m and counts as close.
 */
private fun Point.isCloseTo(other: Point): Boolean {
    if (this == other) return true
    val x = this.latitude - other.latitude
    val y = this.longitude - other.longitude
    return sqrt(x.pow(2) + y.pow(2)) / DEGREES_PER_METER < CLOSENESS_THRESHOLD_METERS
}

/**
 * Ride info wins over optionsData. A known origin time becomes a Fixed departure time. Otherwise
 * optionsData's booking time is used, or null when neither exists.
 */
internal fun Step.Booking.getBookingTime(): BookingTime? =
    info?.rideData?.origin?.time?.let { BookingTime.Fixed(it, Lounge.Departure) } ?: optionsData?.bookingTime

/**
 * A ride-info origin comes back as a Raw location holding only coordinates. optionsData's origin
 * is used when the ride info has none.
 */
internal fun Step.Booking.getOrigin(): Location? =
    info?.rideData?.origin?.toLocation() ?: optionsData?.origin

internal fun Step.Booking.getDestination(): Location? =
    info?.rideData?.destination?.toLocation() ?: optionsData?.destination

/**
 * Builds a Raw location from lat and lng only.
 */
internal fun ApiLocation.toLocation(): Location =
    Location.Raw(point = Point(lat, lng))
