/*
 * Reverse geocodes the point the flow still has to evaluate, but only while the state is Ready and
 * the map is idle. The origin setting is checked before the destination, so while both hold a
 * point the origin is named first. The Android Geocoder is asked for a single address, which
 * becomes a Location.Address. toLocation maps the address fields.
 */
package com.dormeria.feature.ride.creation.actions

import android.location.Address
import android.location.Geocoder
import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.utils.destinationSetting
import com.dormeria.feature.ride.creation.utils.isMapIdle
import com.dormeria.feature.ride.creation.utils.originSetting
import com.dormeria.feature.ride.creation.viewmodel.delegates.pointToEvaluate
import com.dormeria.ui.formatters.address.AddressFormatter
import io.reactivex.Maybe
import javax.inject.Inject

/** Names the place the map rests on, where the current step still holds a bare point. */
internal interface ReverseGeocodeAction {
    operator fun invoke(state: State): Maybe<Location.Address>
}

internal class DefaultReverseGeocodeAction @Inject constructor(
    private val geocoder: Geocoder,
    val addressFormatter: AddressFormatter,
) : ReverseGeocodeAction {

    override fun invoke(state: State): Maybe<Location.Address> {
        // Not Ready, or the map is still moving: there is nothing to name yet, so the Maybe
        // completes empty.
        val step = (state as? State.Ready)?.takeIf { it.isMapIdle() }?.step ?: return Maybe.empty()
        // Neither setting holds a point to evaluate, so the Maybe is empty as well.
        val point = step.originSetting.pointToEvaluate ?: step.destinationSetting.pointToEvaluate ?: return Maybe.empty()
        // fromCallable defers the blocking geocoder call until subscription. A null result list
        // becomes an empty one. Any thrown error completes the Maybe empty through
        // onErrorComplete, so callers never see geocoding errors.
        return Maybe.fromCallable<Location.Address> {
            @Suppress("DEPRECATION")
            ReverseGeocodeAddressToLocation(point, this)(geocoder.getFromLocation(point.lat, point.lng, 1).orEmpty())
        }.onErrorComplete()
    }
}

/**
 * The formatter supplies the name. Street, number, postal code, city, county and country come from
 * thoroughfare, subThoroughfare, postalCode, locality, subAdminArea and countryName, and any of
 * these may be null.
 */
internal fun Address.toLocation(point: Point, formatter: AddressFormatter) = Location.Address(
    point = point,
    locationName = formatter.format(this),
    streetName = thoroughfare,
    streetNumber = subThoroughfare,
    postalCode = postalCode,
    city = locality,
    county = subAdminArea,
    country = countryName,
)
