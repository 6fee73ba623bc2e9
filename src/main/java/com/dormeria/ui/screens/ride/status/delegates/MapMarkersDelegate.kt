/*
 * Derives map marker positions and info cards for a ride's origin, pickup, dropoff and destination
 * from the same state stream. isMarkerVisible decides whether a pickup or dropoff deserves its own
 * marker. When it doesn't, the pickup or dropoff marker is drawn at the origin or destination, and
 * the origin or destination marker is withdrawn. Origin and destination streams emit Optional so
 * that a withdrawn marker arrives as Absent, while pickup and dropoff streams pass their results
 * through mapNotNull. toMarkerInfo turns each chosen location into a LatLng paired with its title,
 * address subtitle, colour, type and zoned time.
 */
package com.dormeria.ui.screens.ride.status.delegates

import com.google.android.gms.maps.model.LatLng
import com.dormeria.R
import com.dormeria.api.models.ApiLocation
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.ride.MarkerInfoData
import com.dormeria.ui.screens.ride.MarkerType
import com.dormeria.ui.screens.ride.status.Mappable
import com.dormeria.ui.screens.ride.status.model.RideData
import com.dormeria.ui.screens.ride.status.model.State
import com.dormeria.utils.extensions.mapNotNull
import com.dormeria.utils.extensions.toLatLng
import io.reactivex.Observable
import java.time.ZoneId
import se.gustavkarlsson.koptional.toOptional

/**
 * True when the pickup is null or has neither a station nor a positive walking duration; the
 * itinerary rows also read this flag to hide the origin row.
 */
val RideData.useOriginInsteadOfPickup
    get() = pickup.isMarkerVisible().not()

val RideData.useDestinationInsteadOfDropoff
    get() = dropoff.isMarkerVisible().not()

/**
 * A location with no stationId and a walkingDuration that is null or 0 gets no marker, so a plain
 * pickup point without walking is merged into the origin.
 */
fun ApiLocation?.isMarkerVisible(): Boolean {
    if (this == null) {
        return false
    }
    if (stationId != null) {
        return true
    }
    if ((walkingDuration ?: 0L) > 0L) {
        return true
    }
    return false
}

/**
 * Emits Absent both before the state is ready and when the pickup marker stands in for the origin,
 * so the origin is only drawn as a separate point.
 */
val Observable<Mappable<State>>.originMarkerInfo
    get() = map { mappable ->
        mappable.value
            .let { it as? State.Ready }
            ?.rideData
            ?.takeIf { it.useOriginInsteadOfPickup.not() }
            ?.run {
                origin.toMarkerInfo(
                    mappable.addressFormatter::format,
                    R.string.ride_start,
                    R.color.rideStart,
                    MarkerType.ORIGIN,
                    timezone
                )
            }
            .toOptional()
    }.distinctUntilChanged()

/**
 * Before the state is ready the chain yields null; once ready, it always produces a marker, placed
 * at the origin when the pickup is hidden, and checkNotNull holds because a null pickup makes
 * useOriginInsteadOfPickup true.
 */
val Observable<Mappable<State>>.pickupMarkerInfo
    get() = mapNotNull { mappable ->
        mappable.value
            .let { it as? State.Ready }
            ?.rideData
            ?.run {
                (if (useOriginInsteadOfPickup) origin else checkNotNull(pickup)).toMarkerInfo(
                    mappable.addressFormatter::format,
                    R.string.ride_pickup,
                    R.color.rideStart,
                    MarkerType.PICKUP,
                    timezone
                )
            }
    }.distinctUntilChanged()

/**
 * Mirrors pickupMarkerInfo for the end of the ride: the marker falls back to the destination
 * location, and checkNotNull holds because a null dropoff sets useDestinationInsteadOfDropoff.
 */
val Observable<Mappable<State>>.dropoffMarkerInfo
    get() = mapNotNull { mappable ->
        mappable.value
            .let { it as? State.Ready }
            ?.rideData
            ?.run {
                (if (useDestinationInsteadOfDropoff) destination else checkNotNull(dropoff)).toMarkerInfo(
                    mappable.addressFormatter::format,
                    R.string.ride_dropoff,
                    R.color.rideEnd,
                    MarkerType.DROPOFF,
                    timezone
                )
            }
    }.distinctUntilChanged()

/**
 * Like originMarkerInfo, this emits Absent when the dropoff marker already sits at the
 * destination.
 */
val Observable<Mappable<State>>.destinationMarkerInfo
    get() = map { mappable ->
        mappable.value
            .let { it as? State.Ready }
            ?.rideData
            ?.takeIf { it.useDestinationInsteadOfDropoff.not() }
            ?.run {
                destination.toMarkerInfo(
                    mappable.addressFormatter::format,
                    R.string.ride_destination,
                    R.color.rideEnd,
                    MarkerType.DESTINATION,
                    timezone
                )
            }
            .toOptional()
    }.distinctUntilChanged()

/**
 * The title comes from the string resource and the subtitle is the formatted address; the time
 * is given in the ride's [timezone].
 */
private fun ApiLocation.toMarkerInfo(
    subtitleFormatter: (ApiLocation) -> String,
    titleStringRes: Int,
    backgroundColor: Int,
    markerType: MarkerType,
    timezone: ZoneId
): Pair<LatLng, MarkerInfoData> {
    // A location without a time yields a null time in the marker info.
    return Pair(
        this.toLatLng(),
        MarkerInfoData(
            TextRef.stringRes(titleStringRes),
            TextRef.string(subtitleFormatter(this)),
            backgroundColor,
            time?.atZone(timezone),
            markerType
        )
    )
}
