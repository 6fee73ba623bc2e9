/*
 * Turns a rating tap signal into an analytics event, picking the Rating event type from the
 * criteria and carrying the rating value over unchanged.
 */
package com.dormeria.ui.screens.ride.rating

import com.dormeria.lib.tracking.event.AnalyticsEvent
import com.dormeria.lib.tracking.event.AnalyticsRegularEvent
import com.dormeria.lib.tracking.event.Rating

/**
 * Returns null when no event should be sent, so callers must handle a missing event.
 */
internal class RatingTrackEventMapper : (Signal.SendTrackEvent) -> AnalyticsEvent? {
    override fun invoke(event: Signal.SendTrackEvent): AnalyticsEvent? =
        when (event.rating) {
            in 1..5 -> {
                // This when has no else branch, so it must cover every RatingCriteria value. A new
                // criteria needs a branch here. For example, rating 4 on VEHICLE_RATING gives
                // VehicleTap(rating = 4), while 0 or 6 gives null.
                when (event.criteria) {
                    RatingCriteria.DRIVER_RATING -> Rating.DriverTap(rating = event.rating)
                    RatingCriteria.VEHICLE_RATING -> Rating.VehicleTap(rating = event.rating)
                    RatingCriteria.RIDE_RATING -> Rating.OverallTap(rating = event.rating)
                    RatingCriteria.SERVICE_RATING -> Rating.ServiceTap(rating = event.rating)
                    RatingCriteria.PUNCTUALITY_RATING -> Rating.PunctualityTap(rating = event.rating)
                    RatingCriteria.WAITING_TIME_RATING -> Rating.WaitingTimeTap(rating = event.rating)
                    RatingCriteria.VEHICLE_CLEANLINESS_RATING -> Rating.VehicleCleanlinessTap(rating = event.rating)
                }
            }
            else -> null // ratings outside 1..5 produce no event
        }
}
