/*
 * Declares ride-cancellation analytics events as objects nested in two interfaces, Reasons and
 * Dialog, each object passing a fixed name to AnalyticsRegularEvent. Kotlin objects nested in an
 * interface do not implement it, so none of these events is a RideCancel, Reasons or Dialog. The
 * interfaces only give a namespace, and code cannot collect or match these events through those
 * types.
 */
package com.dormeria.lib.tracking.event

interface RideCancel {
    interface Reasons : RideCancel {
        /**
         * Not every string here starts with "ride_cancel_": CancelGeneral and CancelCtaTap use
         * "ride_details_", and MissedOfferTime uses "booking_". Grouping by prefix would therefore
         * not match this interface's members.
         */
        object CancelGeneral : AnalyticsRegularEvent("ride_details_cancel_general")
        object CancelSearchedRide : AnalyticsRegularEvent("ride_cancel_searchedRide")
        object CancelOfferedRide : AnalyticsRegularEvent("ride_cancel_offeredRide")
        object CancelStatusAwaitingDriver : AnalyticsRegularEvent("ride_cancel_status_awaitingDriver")
        object CancelCtaTap : AnalyticsRegularEvent("ride_details_cancel_cta_tap")

        object CancelDriverCancelled : AnalyticsRegularEvent("ride_cancel_driverCancelled")
        object CancelDriverRejects : AnalyticsRegularEvent("ride_cancel_driverRejects")
        object CancelNoVehicle : AnalyticsRegularEvent("ride_cancel_noVehicle")
        object MissedOfferTime : AnalyticsRegularEvent("booking_missedOffer_time")
        object CancelDriverNotAcceptedInTime :
            AnalyticsRegularEvent("ride_cancel_driverNotAcceptedInTime")

        object CancelRequestOutdated : AnalyticsRegularEvent("ride_cancel_requestOutdated")
        object CancelTransactionalSaveFailed :
            AnalyticsRegularEvent("ride_cancel_transactionalSaveFailed")

        object CancelNoStations : AnalyticsRegularEvent("ride_cancel_noStations")
        object CancelExpiredRide : AnalyticsRegularEvent("ride_cancel_expiredRide")
        object CancelNoTasklist : AnalyticsRegularEvent("ride_cancel_noTasklist")

        object CancelNoReason : AnalyticsRegularEvent("ride_cancel_noreason")
        object CancelUnknownReason : AnalyticsRegularEvent("ride_cancel_unknownreason")

        object CancelAfterPickup : AnalyticsRegularEvent("ride_cancel_afterPickup")
        object CancelParallelFilter : AnalyticsRegularEvent("ride_cancel_parallel_filter")
    }

    interface Dialog : RideCancel {
        /**
         * The fee and no-fee variants differ only in the "rideCancelFee" versus "rideCancel"
         * segment of the string.
         */
        object BackWithFeeTap : AnalyticsRegularEvent("dialogue_rideCancelFee_back_tap")
        object BackWithoutFeeTap : AnalyticsRegularEvent("dialogue_rideCancel_back_tap")
        object CancelWithFeeTap : AnalyticsRegularEvent("dialogue_rideCancelFee_cancel_tap")
        object CancelWithoutFeeTap : AnalyticsRegularEvent("dialogue_rideCancel_cancel_tap")
    }
}
