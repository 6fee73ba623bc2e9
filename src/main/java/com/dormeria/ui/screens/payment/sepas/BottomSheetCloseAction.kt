/*
 * Configures a bottom-sheet action with the common close label and the close-tap tracking handler.
 */
package com.dormeria.ui.screens.payment.sepas

import com.dormeria.R
import com.dormeria.textref.TextRef
import com.dormeria.ui.widgets.ActionBuilder

internal val BottomSheetCloseAction: ActionBuilder.() -> Unit = {
    text = TextRef.stringRes(R.string.common_close)
    onClick = BottomSheetCloseActionClick
}
