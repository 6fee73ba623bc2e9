/*
 * Models the ride status screen: Ready bundles the ride's data, its status, the live positions and
 * the follow flag. RideStatus is a nested sealed hierarchy, so callers can test broad groups with
 * is Booked or is Booked.Current while each leaf carries its own text. toRideStatus turns the
 * server's state string into that hierarchy. For example, "completed" with no rating gives
 * Finished.Unrated, and any unlisted string, including a new server state, falls to NotBooked.
 */
package com.dormeria.ui.screens.ride.status.model

import android.net.Uri
import androidx.annotation.StringRes
import com.google.android.gms.maps.model.LatLng
import com.dormeria.R
import com.dormeria.api.models.ApiFare
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.models.ApiVehiclePosition
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.domain.ride.models.Passenger
import com.dormeria.domain.ride.models.TicketData
import com.dormeria.domain.ride.models.creation.BookingConstraints
import java.time.Instant
import java.time.ZoneId

/** The ride status screen's state: nothing yet, or the ride as the server last gave it. */
sealed class State {
    /**
     * Shown before the first ride data arrives, when there is no status or position yet.
     */
    object Initial : State()

    /** [followMe]: the map's camera follows the ride. */
    data class Ready(
        val rideData: RideData,
        val rideStatus: RideStatus,
        val positionData: PositionData,
        val followMe: Boolean,
    ) : State()
}

/** Where the ride's vehicle and the user are now, where known. */
data class PositionData(val vehicle: ApiVehiclePosition?, val user: LatLng?)

/** Where a ride stands, from the passenger's side, and the [text] that says so. */
sealed class RideStatus(@StringRes val text: Int) {
    /** Asked for or offered, not booked. */
    object NotBooked : RideStatus(R.string.ride_status_not_booked)
    object Cancelled : RideStatus(R.string.ride_status_cancelled)

    /**
     * Covers every status from booking through the end of the trip; Cancelled and NotBooked are
     * outside it.
     */
    sealed class Booked(text: Int) : RideStatus(text) {
        /** Booked; no vehicle drives for it yet. */
        object Upcoming : Booked(R.string.ride_status_upcoming)

        /**
         * A vehicle is on its way or the passenger is on board; the four leaves follow the trip in
         * its order.
         */
        sealed class Current(text: Int) : Booked(text) {
            object MovingToPickup : Current(R.string.ride_status_moving_to_pickup)
            object ArrivedAtPickup : Current(R.string.ride_status_arrived_at_pickup)
            object MovingToDropoff : Current(R.string.ride_status_moving_to_dropoff)
            object ArrivedAtDropoff : Current(R.string.ride_status_arrived_at_dropoff)
        }

        /**
         * Both leaves share one text and differ only in whether the ride has a rating, which
         * toRideStatus reads from the response.
         */
        sealed class Finished : Booked(R.string.ride_status_finished) {
            object Unrated : Finished()
            object Rated : Finished()
        }
    }
}

/** The status from the state the server names. */
fun ApiRideResponse.toRideStatus(): RideStatus = when (state) {
    "confirming", "booked" -> RideStatus.Booked.Upcoming
    "approaching" -> RideStatus.Booked.Current.MovingToPickup
    "at_pickup" -> RideStatus.Booked.Current.ArrivedAtPickup
    "on_board" -> RideStatus.Booked.Current.MovingToDropoff
    "at_dropoff" -> RideStatus.Booked.Current.ArrivedAtDropoff
    "completed" -> if (rating == null) RideStatus.Booked.Finished.Unrated else RideStatus.Booked.Finished.Rated
    "cancelled" -> RideStatus.Cancelled
    else -> RideStatus.NotBooked
}

/**
 * One ride as the screen reads it. Origin, destination, timezone, passengers and booking
 * constraints are always set, while pickup, dropoff, vehicle, route, payment and ticket fields may
 * be null.
 */
data class RideData(
    val rideId: String,
    val rideVersion: Int,
    val timezone: ZoneId,
    val origin: ApiLocation,
    val pickup: ApiLocation?,
    val dropoff: ApiLocation?,
    val destination: ApiLocation,
    val verificationCode: String?,
    val paymentPrice: PaymentPrice?,
    val paymentMethod: PaymentMethod?,
    val validForPassengerUntil: Instant?,
    val publicTransportUrl: Uri?,
    val vehicle: VehicleData?,
    val route: ApiRideResponse.Route?,
    val passengers: List<Passenger>,
    val bookingConstraints: BookingConstraints,
    val ticketsData: TicketData?,
    val supportsUpdatingPassengersOnRide: Boolean,
    val cancellationReasonTranslated: String?,
)

/**
 * Either nothing to pay, or a Charge that holds amount, price type and currency as given; no
 * formatting happens here.
 */
sealed class PaymentPrice {
    object NoCharge : PaymentPrice()
    data class Charge(val amount: Int, val priceType: ApiFare.BookingPriceType, val currency: String) : PaymentPrice()
}

/**
 * licensePlate may be null; nickname is always present.
 */
data class VehicleData(val licensePlate: String?, val nickname: String)
