package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.api.models.ApiOfferedSolution

// The DRT hop, if it is the only non-walking hop of the solution.
internal fun ApiOfferedSolution?.hopIfSingleDrtRide(): ApiOfferedSolution.Hop? {
    val hopsWithoutWalk = this?.hops?.filter { it.transportMode != ApiOfferedSolution.Hop.TransportMode.WALK }
    val firstDrtHop = hopsWithoutWalk?.firstOrNull { it.transportMode == ApiOfferedSolution.Hop.TransportMode.DRT }

    // Null when there are no non-walking hops, when there are several, or when the only one is not
    // DRT.
    return if (hopsWithoutWalk?.size == 1) firstDrtHop else null
}
