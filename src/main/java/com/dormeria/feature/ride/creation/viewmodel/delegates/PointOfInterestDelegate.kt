/*
 * Connects ride-creation steps and points of interest to what the map and tracking need. A step is
 * tied to a lounge, a selected id is resolved to its point, a point is turned into the cluster
 * item the map draws, and a tapped point type becomes an analytics event for the step it was
 * tapped in.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.domain.ride.models.Lounge
import com.dormeria.feature.ride.creation.domain.PointOfInterest
import com.dormeria.feature.ride.creation.domain.PointsOfInterestData
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.fragment.pointofinterest.PointOfInterestClusterItem
import com.dormeria.lib.tracking.event.AnalyticsRegularEvent
import com.dormeria.lib.tracking.event.SetRoute

/**
 * Only the Origin and Destination steps have a lounge; every other step gives null.
 */
internal val Step.loungeOrNull: Lounge?
    get() = when (this) {
        is Step.Origin -> Lounge.Departure
        is Step.Destination -> Lounge.Arrival
        else -> null
    }

internal fun PointsOfInterestData.findSelectedPointOfInterest(): PointOfInterest? {
    // Returns the first point whose id equals the selected id, or null when none does.
    return pointsOfInterest.find { it.id == selectedPointOfInterestId }
}

internal fun PointOfInterest.toPointOfInterestClusterItem(): PointOfInterestClusterItem {
    // Copies id, point and type, and flattens the address into its location name and formatted
    // street.
    return PointOfInterestClusterItem(
        id = id,
        point = point,
        locationName = address.locationName,
        formattedStreet = address.formattedStreet,
        type = type,
    )
}

/**
 * Only ORIGIN and DESTINATION steps produce an event; any other step type gives null. Example:
 * TRAM tapped at DESTINATION gives DestSetTramCtaTap.
 */
internal fun PointOfInterest.Type.toAnalyticsEvent(step: Step.Type): AnalyticsRegularEvent? = when (step) {
    // The inner whens have no else, so a new point type needs a branch in both of them before this
    // compiles.
    Step.Type.ORIGIN -> when (this) {
        PointOfInterest.Type.DRUGSTORE -> SetRoute.OriginSetDrugStoreCtaTap
        PointOfInterest.Type.COFFEE -> SetRoute.OriginSetCoffeeCtaTap
        PointOfInterest.Type.WINEBAR -> SetRoute.OriginSetWinebarCtaTap
        PointOfInterest.Type.RESTAURANT -> SetRoute.OriginSetRestaurantCtaTap
        PointOfInterest.Type.HOSPITAL -> SetRoute.OriginSetHospitalCtaTap
        PointOfInterest.Type.GROCERYSTORE -> SetRoute.OriginSetGroceryCtaTap
        PointOfInterest.Type.HOTEL -> SetRoute.OriginSetHotelCtaTap
        PointOfInterest.Type.STATION -> SetRoute.OriginSetStationCtaTap
        PointOfInterest.Type.TRAM -> SetRoute.OriginSetTramCtaTap
        PointOfInterest.Type.BUS -> SetRoute.OriginSetBusCtaTap
        PointOfInterest.Type.TRAIN -> SetRoute.OriginSetTrainCtaTap
        PointOfInterest.Type.OTHER -> SetRoute.OriginSetOtherCtaTap
    }

    Step.Type.DESTINATION -> when (this) {
        PointOfInterest.Type.DRUGSTORE -> SetRoute.DestSetDrugStoreCtaTap
        PointOfInterest.Type.COFFEE -> SetRoute.DestSetCoffeeCtaTap
        PointOfInterest.Type.WINEBAR -> SetRoute.DestSetWinebarCtaTap
        PointOfInterest.Type.RESTAURANT -> SetRoute.DestSetRestaurantCtaTap
        PointOfInterest.Type.HOSPITAL -> SetRoute.DestSetHospitalCtaTap
        PointOfInterest.Type.GROCERYSTORE -> SetRoute.DestSetGroceryCtaTap
        PointOfInterest.Type.HOTEL -> SetRoute.DestSetHotelCtaTap
        PointOfInterest.Type.STATION -> SetRoute.DestSetStationCtaTap
        PointOfInterest.Type.TRAM -> SetRoute.DestSetTramCtaTap
        PointOfInterest.Type.BUS -> SetRoute.DestSetBusCtaTap
        PointOfInterest.Type.TRAIN -> SetRoute.DestSetTrainCtaTap
        PointOfInterest.Type.OTHER -> SetRoute.DestSetOtherCtaTap
    }

    else -> null
}
