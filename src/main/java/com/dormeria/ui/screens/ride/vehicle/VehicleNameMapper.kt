/*
 * Joins manufacturer and model into one name and trims the edges. For example, a null manufacturer
 * and model "Van" give "Van". No vehicle, or both parts missing or blank, gives Absent.
 */
package com.dormeria.ui.screens.ride.vehicle

import io.reactivex.functions.Function
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.optionalOf

class VehicleNameMapper : Function<DefaultVehicleDetailsViewModel.State, Optional<String>> {
    override fun apply(state: DefaultVehicleDetailsViewModel.State): Optional<String> = state.rideResponse?.vehicle
        ?.run { optionalOf("${manufacturer.orEmpty()} ${model.orEmpty()}".trim().ifEmpty { null }) }
        ?: Absent
}
