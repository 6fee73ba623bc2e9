/*
 * Wraps the vehicle's nickname in an Optional, which is absent when the ride response, vehicle or
 * nickname is null.
 */
package com.dormeria.ui.screens.ride.vehicle

import io.reactivex.functions.Function
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.optionalOf

class NicknameMapper : Function<DefaultVehicleDetailsViewModel.State, Optional<String>> {
    override fun apply(state: DefaultVehicleDetailsViewModel.State) =
        optionalOf(state.rideResponse?.vehicle?.nickname)
}
