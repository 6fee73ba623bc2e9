/*
 * Groups a ride's offer status, endpoints, route, passengers, booking constraints and offered
 * solutions into one value, and adds a lookup that picks one offered solution by id.
 */
package com.dormeria.feature.ride.creation.domain

import android.net.Uri
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiOfferedSolution
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.domain.ride.models.Passenger
import com.dormeria.domain.ride.models.creation.BookingConstraints
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import java.time.Instant
import java.time.ZoneId

data class RideData(
    val offerStatus: OfferStatus,
    val rideVersion: Int,
    val timezone: ZoneId,
    val origin: ApiLocation,
    val destination: ApiLocation,
    val validForPassengerUntil: Instant?,
    val publicTransportUri: Uri?,
    val route: ApiRideResponse.Route?,
    val passengers: List<Passenger>,
    val bookingConstraints: BookingConstraints,
    val cancellationReasonTranslated: String?,
    val offeredSolutions: List<ApiOfferedSolution>,
)

/**
 * Returns the first offered solution whose id equals solutionId, or null when none matches.
 */
fun RideData.solutionWithId(solutionId: String?): ApiOfferedSolution? =
    offeredSolutions.find { it.id == solutionId }
        .also {
            // Logs only a real miss: a null solutionId or an empty solution list yields null
            // without logging, and the message is built only when error logging is enabled.
            if (it == null && solutionId != null && offeredSolutions.isNotEmpty() &&
                Logger.isLoggable(Severity.ERROR)
            )
                Logger.logError(
                    this,
                    "Can't find solutionId $solutionId in offeredSolutions $offeredSolutions",
                    null
                )
        }
