package com.dormeria.utils.extensions

import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.ui.formatters.address.AddressFormatter
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.formatters.time.TimeFormatter.Style.TIME
import java.time.ZoneId

/** Returns station details when the response contains a 3-way point otherwise null. */
internal fun ApiRideResponse.stationDetails(
    location: ApiLocation?,
    addressFormatter: AddressFormatter,
    timeFormatter: TimeFormatter,
    zoneId: ZoneId
) = location?.format(addressFormatter, timeFormatter, isThreeWayPoint(), zoneId)

internal fun ApiLocation.format(
    addressFormatter: AddressFormatter,
    timeFormatter: TimeFormatter,
    threeWayPoint: Boolean,
    zoneId: ZoneId
): String? {
    // A three-way point means exactly one of pickup and dropoff has a station id; a missing pickup
    // or dropoff counts as having none.
    return if (threeWayPoint) {
        // Only the station end is formatted here, so the address end of a three-way booking yields
        // null.
        stationId?.ifNotEmpty { formatWithTime(addressFormatter, timeFormatter, zoneId) }
    } else {
        formatWithTime(addressFormatter, timeFormatter, zoneId)
    }
}

/** Returns true when response is a pure address-to-address booking. */
internal val ApiRideResponse.addressOnlyBooking get() = pickup?.stationId == null && dropoff?.stationId == null

/** Returns true when response is a pure station-to-station booking. */
internal val ApiRideResponse.stationOnlyBooking get() = pickup?.stationId != null && dropoff?.stationId != null

/** Returns true when [ApiRideResponse] is like "address to station" or "station to address". */
internal fun ApiRideResponse.isThreeWayPoint() = !stationOnlyBooking && !addressOnlyBooking

/**
 * With a time the result is the formatted time, a space, then the address; without a time it is
 * the address alone.
 */
internal fun ApiLocation.formatWithTime(
    addressFormatter: AddressFormatter,
    timeFormatter: TimeFormatter,
    zoneId: ZoneId
) = addressFormatter.format(this).let { address ->
    time?.let { time ->
        timeFormatter.format(time, zoneId, TIME)
            .let { formattedTime -> "$formattedTime $address" }
    } ?: address
}
