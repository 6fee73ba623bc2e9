/*
 * Maps a ride response's state string onto OfferStatus. For cancelled rides it also uses a table
 * of known cancellation reasons.
 */
package com.dormeria.feature.ride.creation.domain

import com.dormeria.api.models.ApiRideResponse

/**
 * The ride's offer status from the state the server names: still searching, offered, being
 * confirmed, booked (and all that follows), or cancelled for the reason the server gives.
 */
internal fun ApiRideResponse.getRideStatus(): OfferStatus = when (state) {
    "searching" -> OfferStatus.Booking.Searching
    "offered" -> OfferStatus.Booking.Ready
    "confirming" -> OfferStatus.Booking.Confirming
    "cancelled" -> CANCELLATION_REASONS[cancellationReason] ?: OfferStatus.Cancelled.OtherReason.UnknownReason.takeIf { cancellationReason != null }
        ?: OfferStatus.Cancelled.OtherReason.NoReason
    else -> OfferStatus.Booked
}

/**
 * Looked up by the response's cancellationReason. A listed reason gives its status, e.g.
 * "no_vehicle_available" gives NoVehicleAvailable. An unlisted non-null reason gives
 * UnknownReason, and a null reason misses the table and gives NoReason. Any state not matched
 * above counts as Booked.
 */
private val CANCELLATION_REASONS: Map<String, OfferStatus.Cancelled> = mapOf(
    "passenger_cancelled" to OfferStatus.Cancelled.PassengerCancelled.General,
    "passenger_cancelled_booked_ride" to OfferStatus.Cancelled.PassengerCancelled.BookedRide,
    "passenger_cancelled_offered_ride" to OfferStatus.Cancelled.PassengerCancelled.OfferedRide,
    "passenger_cancelled_searching_ride" to OfferStatus.Cancelled.PassengerCancelled.SearchingRide,
    "passenger_cancelled_after_pickup" to OfferStatus.Cancelled.PassengerCancelled.AfterPickup,
    "passenger_cancelled_waiting_for_driver" to OfferStatus.Cancelled.PassengerCancelled.WaitingForDriver,
    "passenger_not_accepted_in_time" to OfferStatus.Cancelled.PassengerNotAcceptedInTime,
    "driver_not_accepted_in_time" to OfferStatus.Cancelled.DriverNotAcceptedInTime,
    "driver_cancelled" to OfferStatus.Cancelled.DriverCancelled,
    "driver_rejected" to OfferStatus.Cancelled.DriverRejected,
    "no_vehicle_available" to OfferStatus.Cancelled.NoVehicleAvailable,
    "ride_request_outdated" to OfferStatus.Cancelled.RideRequestOutdated,
    "no_stations_found" to OfferStatus.Cancelled.NoStationsFound,
    "transaction_save_failed" to OfferStatus.Cancelled.TransactionSaveFailed,
    "apply_failed" to OfferStatus.Cancelled.ApplyFailed,
    "no_task_list_found" to OfferStatus.Cancelled.NoTaskListFound,
    "parallel_filter" to OfferStatus.Cancelled.ParallelFilter,
)
