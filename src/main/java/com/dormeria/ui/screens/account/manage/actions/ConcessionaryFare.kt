/*
 * The two fare cases the account screen can show: an applied fare's texts, or the support address
 * to apply through.
 */
package com.dormeria.ui.screens.account.manage.actions

import com.dormeria.textref.TextRef

/**
 * The user's reduced fare: the one applied, or where to apply for one.
 */
sealed class ConcessionaryFare {
    data class Applied(val title: TextRef, val subtitle: TextRef?) : ConcessionaryFare()
    data class NotApplied(val supportEmail: String) : ConcessionaryFare()
}
