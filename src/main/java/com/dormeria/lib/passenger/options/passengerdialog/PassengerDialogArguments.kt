/*
 * Serializable so it can travel as a fragment argument. Edit refers to a passenger by list
 * position, not by identity.
 */
package com.dormeria.lib.passenger.options.passengerdialog

import java.io.Serializable

/** What the passenger dialog was opened for: a new passenger, or the one at [Edit.index]. */
sealed class PassengerDialogArguments : Serializable {
    data object Add : PassengerDialogArguments()
    data class Edit(val index: Int) : PassengerDialogArguments()
}
