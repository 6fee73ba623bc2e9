/*
 * Wraps the driver's display name in an Optional, which is absent when the ride response, driver
 * or name is null.
 */
package com.dormeria.ui.screens.ride.vehicle

import io.reactivex.functions.Function
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.optionalOf

class DriverNameMapper : Function<DefaultVehicleDetailsViewModel.State, Optional<String>> {
    override fun apply(state: DefaultVehicleDetailsViewModel.State) =
        optionalOf(state.rideResponse?.driver?.displayName)
}
