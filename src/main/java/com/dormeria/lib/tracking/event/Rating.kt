/*
 * Defines the analytics events of the rating screen. Each rated aspect has a data class whose name
 * embeds the tapped rating, and fixed singletons cover submit, cancel and fill state.
 */
package com.dormeria.lib.tracking.event

object Rating {
    /**
     * The Int goes into the name unchecked, so DriverTap(4) reports rating_driver_4_icon_tap, and
     * any value, including zero or a negative one, yields its own name. Equality compares only
     * rating.
     */
    data class DriverTap(val rating: Int) : AnalyticsRegularEvent(name = "rating_driver_${rating}_icon_tap")
    data class ServiceTap(val rating: Int) : AnalyticsRegularEvent(name = "rating_service_${rating}_icon_tap")
    data class PunctualityTap(val rating: Int) : AnalyticsRegularEvent(name = "rating_punctuality_${rating}_icon_tap")
    data class WaitingTimeTap(val rating: Int) : AnalyticsRegularEvent(name = "rating_waitingTime_${rating}_icon_tap")
    data class VehicleTap(val rating: Int) : AnalyticsRegularEvent(name = "rating_vehicle_${rating}_icon_tap")
    data class OverallTap(val rating: Int) : AnalyticsRegularEvent(name = "rating_overall_${rating}_icon_tap")
    data class VehicleCleanlinessTap(val rating: Int) : AnalyticsRegularEvent(
        name = "rating_vehicleCleanliness_${rating}_icon_tap"
    )

    object SubmitCtaTap : AnalyticsRegularEvent(name = "rating_submit_cta_tap")
    object CancelCtaTap : AnalyticsRegularEvent(name = "rating_cancel_cta_tap")

    object IndividualFilled : AnalyticsRegularEvent(name = "rating_individual_filled")
    object IndividualUnfilled : AnalyticsRegularEvent(name = "rating_individual_unfilled")
}
