/*
 * Reads the vehicle's medium avatar URL from the state; any missing link yields an empty string.
 */
package com.dormeria.ui.screens.ride.vehicle

import io.reactivex.functions.Function

class AvatarUrlMapper : Function<DefaultVehicleDetailsViewModel.State, String> {
    override fun apply(state: DefaultVehicleDetailsViewModel.State) =
        state.rideResponse?.vehicle?.avatar?.versions?.medium?.url.orEmpty()
}
