/*
 * Builds an ApiRideRequest from the flow's fixed time, two addresses and options, awaits the
 * server's answer and maps it onto the CreateRideAction results. A created ride also saves its
 * first passenger through PassengerRepository, so a later flow can start from it. Server errors
 * come back as result values, not as exceptions.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.api.ApiErrorCode
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.api.service.hasErrorCode
import com.dormeria.api.service.userErrorMessage
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.Lounge
import com.dormeria.domain.ride.models.toApiPassenger
import com.dormeria.feature.ride.creation.actions.util.PassengerRepository
import com.dormeria.feature.ride.creation.domain.BookingOptions
import com.dormeria.feature.ride.creation.domain.Location
import javax.inject.Inject
import kotlinx.coroutines.rx2.await

/** Asks the server for the ride; its first passenger is kept for the next ride. */
internal class DefaultCreateRideAction @Inject constructor(
    private val iokiService: IokiService,
    private val passengerRepository: PassengerRepository,
) : CreateRideAction {

    override suspend fun invoke(
        productId: String,
        bookingTime: BookingTime,
        origin: Location.Address,
        destination: Location.Address,
        options: BookingOptions,
    ): CreateRideAction.Result {
        // Expects a fixed booking time; any other kind of BookingTime fails this cast with a
        // ClassCastException.
        val time = bookingTime as BookingTime.Fixed
        // The arrival flag is sent as true only when preferredLoungeId equals Lounge.Arrival.
        // Passengers go over in list order.
        val request = ApiRideRequest(
            productId, origin.toApiLocation(), destination.toApiLocation(), time.dateTime, time.preferredLoungeId == Lounge.Arrival,
            options.passengers.map { it.toApiPassenger() }, options.stopWaitingOnArrival,
        )
        // await suspends the caller until the Single answers; the when covers every Result kind,
        // so each maps to exactly one outcome.
        return when (val result = iokiService.createRide(request).await()) {
            is Result.Success -> {
                // Only a created ride updates the saved passenger. With an empty passenger list
                // nothing is written, and the earlier saved passenger stays.
                options.passengers.firstOrNull()?.let(passengerRepository::save)
                CreateRideAction.Result.Success(result.data.id)
            }
            is Result.Error.Api -> when {
                // The payment code is checked before anything else, so outstanding payments win
                // over any message. Otherwise the server's user message becomes Default, or
                // NoMessage when there is none.
                result.hasErrorCode(ApiErrorCode.OUTSTANDING_PAYMENTS) -> CreateRideAction.Result.Error.OutstandingPayments
                else -> result.userErrorMessage?.let { CreateRideAction.Result.Error.Default(it) } ?: CreateRideAction.Result.Error.NoMessage
            }
            is Result.Error.Connectivity -> CreateRideAction.Result.Error.Connectivity
            is Result.Error.Generic -> CreateRideAction.Result.Error.NoMessage
        }
    }
}
