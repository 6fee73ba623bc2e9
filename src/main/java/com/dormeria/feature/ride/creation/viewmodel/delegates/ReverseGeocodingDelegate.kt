/*
 * Puts a reverse-geocoded address in place of a raw map point in whichever origin or destination
 * settings the current step holds.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.domain.map.models.Point
import com.dormeria.domain.ride.models.creation.Setting
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.map

internal val Setting<Location>?.pointToEvaluate: Point?
    get() = if (this != null && this.value is Location.Raw) {
        this.value.point
    } else {
        null
    }

internal fun Step.updateWithMatchingAddress(address: Location.Address): Step {
    // Booking, Offers and Options are returned unchanged. Origin, Time and PrebookingTime update
    // both origin and destination, while Destination updates only its destination.
    return when (this) {
        is Step.Booking -> this
        is Step.Destination -> updateWithMatchingAddress(address)
        is Step.Offers -> this
        is Step.Options -> this
        is Step.Origin -> updateWithMatchingAddress(address)
        is Step.Time -> updateWithMatchingAddress(address)
        is Step.PrebookingTime -> updateWithMatchingAddress(address)
    }
}

private fun Step.Time.updateWithMatchingAddress(address: Location.Address): Step.Time {
    return copy(
        origin = origin?.updateWithMatching(address),
        destination = destination?.updateWithMatching(address)
    )
}

private fun Step.PrebookingTime.updateWithMatchingAddress(address: Location.Address): Step.PrebookingTime {
    return copy(
        origin = origin?.updateWithMatching(address),
        destination = destination?.updateWithMatching(address)
    )
}

private fun Step.Origin.updateWithMatchingAddress(address: Location.Address): Step.Origin {
    return copy(
        origin = origin.updateWithMatching(address),
        destination = destination?.updateWithMatching(address)
    )
}

private fun Step.Destination.updateWithMatchingAddress(address: Location.Address): Step.Destination {
    return copy(
        destination = destination.updateWithMatching(address)
    )
}

private fun Setting<Location>.updateWithMatching(
    address: Location.Address
): Setting<Location> {
    // The address replaces the value only when that value is Raw and its point equals the address
    // point. Example: Raw at P with an address at P becomes that address; at any other point it
    // stays as it was.
    return if (value is Location.Raw && value.point == address.point) {
        map { address }
    } else this
}

const val REVERSE_GEOCODING_MIN_DURATION_MILLIS = 500L
