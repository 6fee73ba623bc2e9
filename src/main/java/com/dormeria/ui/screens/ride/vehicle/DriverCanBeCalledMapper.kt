/*
 * Reports whether the driver can be called; a missing ride response counts as false.
 */
package com.dormeria.ui.screens.ride.vehicle

import io.reactivex.functions.Function

class DriverCanBeCalledMapper : Function<DefaultVehicleDetailsViewModel.State, Boolean> {
    override fun apply(state: DefaultVehicleDetailsViewModel.State) = state.rideResponse?.driverCanBeCalled ?: false
}
