/*
 * Sends an inquiry for the step just confirmed: the time alone, the time with the origin, or the
 * time with both places. The Request subclass decides which places go into ApiInquiryRequest. The
 * server's answer becomes either the area of the place asked about or a user message.
 * toApiLocation converts an address both for this request and for ride creation.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.api.models.ApiArea
import com.dormeria.api.models.ApiInquiryRequest
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.userMessage
import com.dormeria.api.service.Result
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.Lounge
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.textref.TextRef
import io.reactivex.Single
import javax.inject.Inject

/** Asks the server whether the confirmed time, origin or destination can be served. */
internal interface InquireRideAction {
    /**
     * Emits one Result; server errors arrive as Failure values, not as an error of the Single.
     */
    operator fun invoke(product: ApiProduct, request: Request): Single<Result>

    /**
     * Each request carries the booking time; each later step adds the places confirmed before it.
     */
    sealed class Request {
        abstract val bookingTime: BookingTime

        data class Time(override val bookingTime: BookingTime) : Request()
        data class Origin(override val bookingTime: BookingTime, val origin: Location.Address) : Request()
        data class Destination(
            override val bookingTime: BookingTime,
            val origin: Location.Address,
            val destination: Location.Address,
        ) : Request()
    }

    sealed class Result {
        /** [area]: where the place asked about lies. */
        data class Success(val area: ApiArea) : Result()
        data class Failure(val message: TextRef) : Result()
    }
}

internal class DefaultInquireRideAction @Inject constructor(
    private val iokiService: IokiService,
) : InquireRideAction {

    override fun invoke(product: ApiProduct, request: InquireRideAction.Request): Single<InquireRideAction.Result> {
        // Only a fixed time can be inquired; any other BookingTime fails the cast.
        val time = request.bookingTime as BookingTime.Fixed
        // The origin comes from an Origin or a Destination request and is null for Time; the
        // destination comes only from a Destination request. Example: Destination(t, A, B) sends A
        // and B, Origin(t, A) sends only A, Time(t) sends neither.
        val apiRequest = ApiInquiryRequest(
            productId = product.id,
            time = time.dateTime,
            arrival = time.preferredLoungeId == Lounge.Arrival,
            origin = (request as? InquireRideAction.Request.Origin)?.origin?.toApiLocation()
                ?: (request as? InquireRideAction.Request.Destination)?.origin?.toApiLocation(),
            destination = (request as? InquireRideAction.Request.Destination)?.destination?.toApiLocation(),
        )
        // Success keeps only the response's area; every error kind becomes a Failure with its user
        // message.
        return iokiService.inquireRide(apiRequest).map { result ->
            when (result) {
                is Result.Success -> InquireRideAction.Result.Success(result.data.area)
                is Result.Error -> InquireRideAction.Result.Failure(result.userMessage)
            }
        }
    }
}

/**
 * Copies the coordinates, station id and address fields; county and country are not carried over.
 */
fun Location.Address.toApiLocation() = ApiLocation(
    lat = point.lat,
    lng = point.lng,
    stationId = stationId,
    locationName = locationName,
    streetName = streetName,
    streetNumber = streetNumber,
    postalCode = postalCode,
    city = city,
)
