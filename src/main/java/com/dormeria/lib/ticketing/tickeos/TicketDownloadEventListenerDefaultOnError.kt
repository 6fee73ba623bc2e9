/*
 * No-op error handler of type (TicketIdent?, TextRef) -> Unit; invoking it discards the ticket
 * ident and the message.
 */
package com.dormeria.lib.ticketing.tickeos

import com.dormeria.domain.ride.models.TicketIdent
import com.dormeria.textref.TextRef

internal object TicketDownloadEventListenerDefaultOnError : (TicketIdent?, TextRef) -> Unit {

    override fun invoke(ticketIdent: TicketIdent?, errorMessage: TextRef) {
        /** Default to no operation */
    }
}
