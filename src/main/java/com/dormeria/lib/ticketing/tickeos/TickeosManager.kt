/*
 * Asks the ticket library to download a ticket. A listener registered just before the request then
 * either navigates to the library's ticket fragment or passes the failure to onError.
 */
package com.dormeria.lib.ticketing.tickeos

import com.dormeria.domain.ride.models.TicketIdent
import com.dormeria.lib.navigator.Navigator
import com.dormeria.textref.TextRef
import de.eosuptrade.mobileshop.ticketkauf.mticket.model.ticket.TicketIdentification
import de.eosuptrade.mobileshop.ticketmanager.TicketManagerLibrary

/**
 * Opens TICKeos tickets: the library downloads the ticket, which is then shown on top of the
 * current screen; a failed download hands its error text to [onError].
 */
class TickeosManager(
    private val navigator: Navigator,
    private val onError: (TicketIdent?, TextRef) -> Unit = TickeosManagerDefaultOnError,
) {

    fun showTicket(ticketIdent: TicketIdent) {
        val ticket = TicketIdentification(ticketIdent.value)
        // Added before downloadTicket so that no event of this download is missed.
        TicketManagerLibrary.addLibraryEventListener(
            TicketDownloadEventListener(
                onSuccess = { navigator.navigateTo(TicketManagerLibrary.createTicketFragment(ticket)) },
                onError = onError,
            )
        )
        TicketManagerLibrary.downloadTicket(ticket)
    }
}

/**
 * Maps the library's identification back to the app's TicketIdent.
 */
internal fun TicketIdentification.toTicketIdent() = TicketIdent(ident)
