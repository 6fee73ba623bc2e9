/*
 * Rejects a rebooking when a station-bound product no longer serves the ride's end points.
 */
package com.dormeria.ui.screens.bookings

import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiRideResponse
import javax.inject.Inject

/** Says whether a booked ride can be booked again as it was. */
class ReBookingValidator @Inject constructor() {

    /**
     * True when [ride] is of [product], the product only drives between fixed stations, and the
     * ride's origin or destination is not one of them (any more).
     */
    fun isFixedStationsWithInvalidStationId(ride: ApiRideResponse, product: ApiProduct): Boolean {
        val stationIds = product.fixedStationIds ?: return false
        // Example: with stations {A, B}, a ride of this product from A to C gives true and one
        // from A to B gives false. A ride of another product always gives false.
        return ride.productId == product.id && (ride.origin.stationId !in stationIds || ride.destination.stationId !in stationIds)
    }
}
