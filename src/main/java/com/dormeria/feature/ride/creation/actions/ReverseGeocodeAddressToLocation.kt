/*
 * A function object that turns geocoder results into a location for the given point, using only
 * the first address and the action's address formatter; an empty list yields null.
 */
package com.dormeria.feature.ride.creation.actions

import android.location.Address

import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.domain.Location

internal class ReverseGeocodeAddressToLocation(
    val point: Point,
    private val action: DefaultReverseGeocodeAction
) : (List<Address>) -> Location.Address? {
    override operator fun invoke(addresses: List<Address>): Location.Address? {
        return addresses.firstOrNull()?.toLocation(point, action.addressFormatter)
    }
}
