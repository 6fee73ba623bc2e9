package com.dormeria.api.models

import android.net.Uri
import java.time.Instant

/**
 * Only the dropoff is checked, using its walking duration, not a hop duration.
 */
val ApiRideResponse.hasDifferentDropoffAndDestinationPoints: Boolean
  get() = dropoff.hasDifferentPoint

data class ApiRideResponse(
  val id: String,
  val version: Int,
  val productId: String,
  val state: String,
  val origin: ApiLocation,
  val destination: ApiLocation,
  val pickup: ApiLocation? = null,
  val dropoff: ApiLocation? = null,
  val fare: ApiFare? = null,
  val paymentMethod: ApiPaymentMethod? = null,
  val receipts: List<ApiReceipt> = emptyList(),
  val supportUri: String? = null,
  /** Where the ride's ticket is shown on the web, once it is booked. */
  val ticketUrl: String? = null,
  /** Until when the offer holds for the passenger. */
  val validForPassengerUntil: Instant? = null,
  /** Where public transport offers the same trip, when this ride can't be had. */
  val publicTransportUri: Uri? = null,
  val route: Route? = null,
  val passengers: List<ApiPassenger> = emptyList(),
  val vehicle: ApiVehicle? = null,
  /** Why a cancelled ride was cancelled, as a code; cancellationReasonTranslated says it to the passenger. */
  val cancellationReason: String? = null,
  val cancellationReasonTranslated: String? = null,
  val offeredSolutions: List<ApiOfferedSolution> = emptyList(),
  /** The ride's tickets in the TICKeos ticketing library, if its product issues them there. */
  val tickeosTickets: List<ApiTickeosTicket> = emptyList(),
  /** The code the passenger shows the driver on boarding. */
  val booking: ApiBooking? = null,
  val driver: ApiDriver? = null,
  /** Whether the passenger may ask to be put through to the driver now. */
  val driverCanBeCalled: Boolean? = null,
  /** Where the ride's vehicle is now, while it drives for this ride. */
  val vehiclePosition: ApiVehiclePosition? = null,
  /** The passenger's rating of the finished ride, once given. */
  val rating: ApiRatingRequest? = null,
  /** The tip the passenger gave for the finished ride, once given. */
  val tip: ApiMoney? = null,
) {
  /** The way the vehicle drives, as points. */
  data class Route(val points: List<ApiPoint>)
}

data class ApiPassenger(
  val type: String,
  val firstName: String? = null,
  val lastName: String? = null,
  val wheelchair: Boolean = false,
  val walker: Boolean = false,
  val bahncard: Boolean = false,
  val publicTransportTicket: Boolean = false,
  val bluebadge: Boolean = false,
)

data class ApiTickeosTicket(
  val ident: String,
  val name: String,
)

data class ApiVehicle(
  val nickname: String,
  val seats: Int,
  val storageSpaces: Int = 0,
  val licensePlate: String? = null,
  val fuelType: String? = null,
  val operatorInfo: String? = null,
  val manufacturer: String? = null,
  val model: String? = null,
  val avatar: Avatar? = null,
) {
  data class Avatar(val versions: Versions?) {
    data class Versions(val medium: Image?)
    data class Image(val url: String?)
  }
}

data class ApiBooking(val verificationCode: String?)

data class ApiDriver(val displayName: String?)

data class ApiVehiclePosition(val lat: Double, val lng: Double)

/** The number to dial to be put through to the ride's driver. */
data class ApiDriverCall(val phoneNumber: String)

/** Stars (1 to 5) for each of the product's rating criteria, and a comment. */
data class ApiRatingRequest(
  val version: Int,
  val ratings: Map<String, Int>,
  val comment: String?,
)

/** A tip for the driver of a finished ride, paid with [paymentMethod]. */
data class ApiTipRequest(
  val amount: ApiMoney,
  val paymentMethod: ApiPaymentMethod,
)

/** One way to make the trip: hops on foot, by the ride service's vehicle or by public transport. */
data class ApiOfferedSolution(
  val id: String,
  val hops: List<Hop>,
  val fare: ApiFare? = null,
  val bookable: Boolean = true,
) {
  data class Hop(
    val transportMode: TransportMode,
    /** Seconds. */
    val duration: Int,
    val from: ApiLocation,
    val to: ApiLocation,
    val vehicle: ApiVehicle? = null,
    val details: Details? = null,
  ) {
    enum class TransportMode { WALK, DRT, PUBLIC_TRANSPORT, UNSUPPORTED }

    data class Details(val name: String? = null, val direction: String? = null, val transportType: ApiPublicTransportType? = null)
  }
}

enum class ApiPublicTransportType { BUS, UNDERGROUND, TRAIN_SUBURBAN_TRAIN, TRAM, TRAIN_REGIONAL, TRAIN_LONG_DISTANCE, UNSUPPORTED }

data class ApiReceipt(
  val url: String?,
  val type: Type,
) {
  enum class Type { BOOKING, CANCELLATION }
}
