/*
 * Screen signals are themselves Actions, so they enter the knot like any other action; asAction
 * only widens the static type.
 */
package com.dormeria.feature.user.privacy.model

import com.dormeria.feature.user.privacy.model.types.DialogData
import com.dormeria.textref.TextRef

/**
 * One-off messages for the screen, sent as actions of the knot.
 */
sealed class Signal : Action {
    data class ShowError(val message: TextRef) : Signal()
    data class ShowDialog(val dialog: DialogData) : Signal()

    fun asAction(): Action = this
}
