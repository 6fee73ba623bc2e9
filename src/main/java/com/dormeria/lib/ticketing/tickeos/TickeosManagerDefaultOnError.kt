/*
 * Error callback of type (TicketIdent?, TextRef) -> Unit that ignores both arguments, serving as a
 * no-op default.
 */
package com.dormeria.lib.ticketing.tickeos

import com.dormeria.domain.ride.models.TicketIdent
import com.dormeria.textref.TextRef

internal object TickeosManagerDefaultOnError : (TicketIdent?, TextRef) -> Unit {

    override fun invoke(ticketIdent: TicketIdent?, errorMessage: TextRef) {
        /** Default to no operation */
    }
}
