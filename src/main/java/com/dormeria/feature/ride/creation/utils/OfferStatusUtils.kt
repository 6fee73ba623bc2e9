/*
 * Turns a cancelled offer status into the note shown to the user, together with the analytics
 * event logged with it. toCancellationNote picks the note's text and optional link in three tiers.
 * If no vehicle was available and a public-transport link exists, it suggests public transport. If
 * the reason is OtherReason and a translated reason is present, it shows that string. Otherwise it
 * falls back to a fixed string resource for each status. The event comes from getAnalyticsEvent
 * for every status, whichever text tier was chosen.
 */
package com.dormeria.feature.ride.creation.utils

import android.net.Uri
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.domain.OfferStatus
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.CancellationNote
import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.lib.tracking.event.RideCancel
import com.dormeria.textref.TextRef

internal fun OfferStatus.Cancelled.toCancellationNote(
    publicTransportUri: Uri?,
    cancellationReasonTranslated: String?,
): CancellationNote {
    // Each branch below assigns both vals exactly once, so the compiler's definite-assignment
    // check rejects any branch that forgets one.
    val text: TextRef?
    val uri: Uri?
    if (this is OfferStatus.Cancelled.NoVehicleAvailable && publicTransportUri != null) {
        text = TextRef.stringRes(R.string.cancellation_pt_no_vehicle_available)
        uri = publicTransportUri
    } else if (this is OfferStatus.Cancelled.OtherReason && cancellationReasonTranslated != null) {
        text = TextRef.string(cancellationReasonTranslated)
        uri = null
    } else {
        // A null resource means the note has no text, which happens for every PassengerCancelled
        // subtype; those still get an event. ParallelFilter and OtherReason share the
        // unknown-reason text.
        val textRes = when (this) {
            is OfferStatus.Cancelled.PassengerCancelled -> null
            OfferStatus.Cancelled.PassengerNotAcceptedInTime -> R.string.cancellation_passenger_did_not_accept_in_time
            OfferStatus.Cancelled.DriverNotAcceptedInTime -> R.string.cancellation_driver_did_not_accept_in_time
            OfferStatus.Cancelled.DriverCancelled -> R.string.cancellation_driver_cancelled
            OfferStatus.Cancelled.DriverRejected -> R.string.cancellation_driver_rejected
            OfferStatus.Cancelled.NoVehicleAvailable -> R.string.cancellation_no_vehicle_available
            OfferStatus.Cancelled.RideRequestOutdated -> R.string.cancellation_request_outdated
            OfferStatus.Cancelled.NoStationsFound -> R.string.cancellation_no_stations_found
            OfferStatus.Cancelled.TransactionSaveFailed -> R.string.cancellation_transactional_save_failed
            OfferStatus.Cancelled.ApplyFailed -> R.string.cancellation_apply_failed
            OfferStatus.Cancelled.NoTaskListFound -> R.string.cancellation_no_task_list_found
            OfferStatus.Cancelled.ParallelFilter -> R.string.cancellation_unknown_reason
            is OfferStatus.Cancelled.OtherReason -> R.string.cancellation_unknown_reason
        }
        text = textRes?.let { TextRef.stringRes(it) }
        uri = null
    }
    // The event is computed on every path, so a note whose text and uri are both null still
    // carries an event.
    return CancellationNote(
        text = text,
        uri = uri,
        event = this.getAnalyticsEvent(),
    )
}

/**
 * This when has no else and is exhaustive. Every leaf status, including each PassengerCancelled
 * and OtherReason subtype, maps to an event, so adding a new subtype breaks compilation until it
 * is mapped here.
 */
private fun OfferStatus.Cancelled.getAnalyticsEvent(): AnalyticsEvent =
    when (this) {
        OfferStatus.Cancelled.PassengerCancelled.General -> RideCancel.Reasons.CancelGeneral
        OfferStatus.Cancelled.PassengerCancelled.BookedRide -> RideCancel.Reasons.CancelCtaTap
        OfferStatus.Cancelled.PassengerCancelled.OfferedRide -> RideCancel.Reasons.CancelOfferedRide
        OfferStatus.Cancelled.PassengerCancelled.SearchingRide -> RideCancel.Reasons.CancelSearchedRide
        OfferStatus.Cancelled.PassengerCancelled.AfterPickup -> RideCancel.Reasons.CancelAfterPickup
        OfferStatus.Cancelled.PassengerCancelled.WaitingForDriver -> RideCancel.Reasons.CancelStatusAwaitingDriver
        OfferStatus.Cancelled.PassengerNotAcceptedInTime -> RideCancel.Reasons.MissedOfferTime
        OfferStatus.Cancelled.DriverNotAcceptedInTime -> RideCancel.Reasons.CancelDriverNotAcceptedInTime
        OfferStatus.Cancelled.DriverCancelled -> RideCancel.Reasons.CancelDriverCancelled
        OfferStatus.Cancelled.DriverRejected -> RideCancel.Reasons.CancelDriverRejects
        OfferStatus.Cancelled.NoVehicleAvailable -> RideCancel.Reasons.CancelNoVehicle
        OfferStatus.Cancelled.RideRequestOutdated -> RideCancel.Reasons.CancelRequestOutdated
        OfferStatus.Cancelled.NoStationsFound -> RideCancel.Reasons.CancelNoStations
        OfferStatus.Cancelled.TransactionSaveFailed -> RideCancel.Reasons.CancelTransactionalSaveFailed
        OfferStatus.Cancelled.ApplyFailed -> RideCancel.Reasons.CancelExpiredRide
        OfferStatus.Cancelled.NoTaskListFound -> RideCancel.Reasons.CancelNoTasklist
        OfferStatus.Cancelled.OtherReason.NoReason -> RideCancel.Reasons.CancelNoReason
        OfferStatus.Cancelled.OtherReason.UnknownReason -> RideCancel.Reasons.CancelUnknownReason
        OfferStatus.Cancelled.ParallelFilter -> RideCancel.Reasons.CancelParallelFilter
    }
