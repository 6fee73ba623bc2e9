/*
 * Models an offer's state as a tree of sealed types (booking in progress, booked, or cancelled
 * with a reason), so code can match a whole group such as Cancelled or just one case.
 */
package com.dormeria.feature.ride.creation.domain

sealed interface OfferStatus {
  /**
   * The three in-progress stages; one branch on Booking catches all of them.
   */
  sealed interface Booking : OfferStatus {
    data object Searching : Booking
    data object Ready : Booking
    data object Confirming : Booking
  }

  data object Booked : OfferStatus

  sealed interface Cancelled : OfferStatus {
    /**
     * Passenger cancellations form their own group, so one branch on PassengerCancelled covers all
     * six.
     */
    sealed class PassengerCancelled : Cancelled {
      data object General : PassengerCancelled()
      data object BookedRide : PassengerCancelled()
      data object OfferedRide : PassengerCancelled()

      data object SearchingRide : PassengerCancelled()

      data object AfterPickup : PassengerCancelled()

      data object WaitingForDriver : PassengerCancelled()
    }

    data object PassengerNotAcceptedInTime : Cancelled

    data object DriverNotAcceptedInTime : Cancelled

    data object DriverCancelled : Cancelled

    data object DriverRejected : Cancelled

    data object NoVehicleAvailable : Cancelled

    data object RideRequestOutdated : Cancelled

    data object NoStationsFound : Cancelled

    data object TransactionSaveFailed : Cancelled

    data object ApplyFailed : Cancelled

    data object NoTaskListFound : Cancelled

    data object ParallelFilter : Cancelled

    /**
     * NoReason and UnknownReason stay separate cases under one shared group.
     */
    sealed class OtherReason : Cancelled {
      data object NoReason : OtherReason()
      data object UnknownReason : OtherReason()
    }
  }
}
