package com.dormeria.ui.screens.account.manage

import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.account.manage.actions.ConcessionaryFare

/**
 * What the account screen shows. While loading, only the top bar is drawn.
 */
data class ViewState(
    val loading: Boolean = true,
    val fullName: String = "",
    val customerId: TextRef? = null,
    val phoneNumber: String = "",
    val emailText: TextRef = TextRef.EMPTY,
    val showEmailConfirmationText: Boolean = false,
    val concessionaryFare: ConcessionaryFare? = null,
    val showPermissionCenter: Boolean = false,
)
