/*
 * Converts between API models, domain map models and Google Maps types, and maps transport data
 * onto color and drawable resource ids. Points and boxes go from ApiPoint or LatLng to the domain
 * Point and BoundingBox, and back to LatLng and LatLngBounds for the map. Announcements become
 * Notification with a severity mapping. The hop helpers use shuttle styling for DRT and otherwise
 * fall back on the public transport type, then on generic resources.
 */
package com.dormeria.feature.ride.creation.utils

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.dormeria.api.models.ApiAnnouncement
import com.dormeria.api.models.ApiBoundingBox
import com.dormeria.api.models.ApiOfferedSolution
import com.dormeria.api.models.ApiPoint
import com.dormeria.api.models.ApiPublicTransportType
import com.dormeria.domain.map.models.BoundingBox
import com.dormeria.domain.map.models.Point
import com.dormeria.domain.ride.models.toIcon
import com.dormeria.feature.ride.creation.R
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.notifications.Notification

fun ApiPoint.toPoint() = Point(lat, lng)

fun ApiBoundingBox.toBoundingBox(): BoundingBox = BoundingBox(min.toPoint(), max.toPoint())

fun LatLng.toPoint() = Point(latitude, longitude)

fun ApiAnnouncement.toNotification() = Notification(
    id,
    severity.toNotificationType(),
    title,
    text,
    showOnEveryAppStart,
    additionalInformationUrl
)

/**
 * DANGER is shown as ERROR, and UNSUPPORTED falls back to INFO so that unknown severities still
 * display.
 */
fun ApiAnnouncement.Severity.toNotificationType(): Notification.Type {
    return when (this) {
        ApiAnnouncement.Severity.INFO -> Notification.Type.INFO
        ApiAnnouncement.Severity.WARNING -> Notification.Type.WARNING
        ApiAnnouncement.Severity.DANGER -> Notification.Type.ERROR
        ApiAnnouncement.Severity.UNSUPPORTED -> Notification.Type.INFO
    }
}

fun Point.toLatLng() = LatLng(latitude, longitude)

/**
 * The builder computes the bounds from the two included corners rather than taking them as given,
 * so the result encloses both points.
 */
fun BoundingBox.toLatLngBounds(): LatLngBounds = LatLngBounds.builder().run {
    include(min.toLatLng())
    include(max.toLatLng())
    build()
}

/**
 * DRT hops always get the primary color. Other hops use their transport type's color, and a
 * missing details or transportType gives the generic color.
 */
fun ApiOfferedSolution.Hop.getTransportTypeColor(): Int {
    return if (transportMode == ApiOfferedSolution.Hop.TransportMode.DRT) {
        R.color.primary
    } else {
        details?.transportType?.toColor() ?: R.color.publicTransportGeneric
    }
}

/**
 * The icon choice follows the same order as the color: shuttle for DRT, then the type's icon, then
 * the generic icon.
 */
fun ApiOfferedSolution.Hop.getTransportTypeIcon(): Int {
    return when (transportMode) {
        ApiOfferedSolution.Hop.TransportMode.DRT -> R.drawable.ic_shuttle
        else -> details?.transportType?.toIcon() ?: R.drawable.ic_public_transport_generic
    }
}

fun ApiPublicTransportType.toColor(): Int {
    return when (this) {
        ApiPublicTransportType.BUS -> R.color.publicTransportBus
        ApiPublicTransportType.UNDERGROUND -> R.color.publicTransportUnderground
        ApiPublicTransportType.TRAIN_SUBURBAN_TRAIN -> R.color.publicTransportSuburban
        ApiPublicTransportType.TRAM -> R.color.publicTransportTram
        ApiPublicTransportType.TRAIN_REGIONAL -> R.color.publicTransportRegional
        // Long-distance trains share the regional color.
        ApiPublicTransportType.TRAIN_LONG_DISTANCE -> R.color.publicTransportRegional
        ApiPublicTransportType.UNSUPPORTED -> {
            // The warning is logged only when WARN is loggable; either way the generic color is
            // returned.
            if (Logger.isLoggable(Severity.WARN)) {
                Logger.logWarn(this, "public transport type is unsupported: $name", null)
            }
            R.color.publicTransportGeneric
        }
    }
}
