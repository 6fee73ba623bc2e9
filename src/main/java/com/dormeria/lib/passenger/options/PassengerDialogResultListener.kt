package com.dormeria.lib.passenger.options

import android.os.Bundle
import com.dormeria.domain.ride.models.Passenger
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.passenger.options.passengerdialog.PassengerDialogArguments
import com.dormeria.lib.passenger.options.passengerdialog.PassengerDialogFragment

/**
 * A listener for the passenger dialog results which encapsulates the logic
 * of handling valid passengers.
 * It will dispatch passenger add and edit passenger based on the [arguments].
 *
 * @property[arguments] The PassengerDialogArguments that were used to setup the dialog
 * @property[fragment] The fragment, that needs to handle passenger actions
 */
internal class PassengerDialogResultListener(
    private val arguments: PassengerDialogArguments,
    private val fragment: PassengerOptionsFragment,
) : (String, Bundle) -> Unit {

    /**
     * requestKey is ignored; only the PassengerDialogFragment.KEY_PASSENGER entry of the bundle is read.
     */
    override fun invoke(requestKey: String, bundle: Bundle) {
        when (val serializable = bundle.getSerializable(PassengerDialogFragment.KEY_PASSENGER)) {
            is Passenger -> {
                // Add appends the passenger, Edit replaces the one at the given index; any other
                // arguments drop the result.
                if (arguments is PassengerDialogArguments.Add) {
                    fragment.viewModel.addPassenger(serializable)
                } else if (arguments is PassengerDialogArguments.Edit) {
                    fragment.viewModel.replacePassenger(
                        arguments.index,
                        serializable
                    )
                }
            }
            else -> {
                // Anything that is not a Passenger, including a missing entry, is only logged,
                // with class name or null.
                if (Logger.isLoggable(Severity.ERROR)) {
                    Logger.logError(
                        "PassengerOptionsFragment",
                        "Invalid type of serializable: ${serializable?.javaClass?.simpleName}",
                        null
                    )
                }
            }
        }
    }
}
