package com.dormeria.ui.navigation

import android.widget.Toast
import com.dormeria.BaseComponent
import com.dormeria.domain.ride.models.TicketIdent
import com.dormeria.lib.navigator.Navigator
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.ticketing.model.Ticket
import com.dormeria.lib.ticketing.tickeos.TickeosManager

/**
 * Opens a TICKeos ticket through the TICKeos library. When it can't be had, the reason is shown
 * and the ticket's web page ([fallbackUrl]) opens instead.
 */
fun navigateToTickeosTicket(navigator: Navigator, fallbackUrl: String, ticketIdent: TicketIdent) {
    TickeosManager(navigator) { _, errorMessage ->
        val context = BaseComponent.instance.context()
        Toast.makeText(context, errorMessage.resolve(context), Toast.LENGTH_LONG).show()
        navigator.navigateTo(Destination.Ride.Ticketing(Ticket.WebTicket(fallbackUrl)))
    }.showTicket(ticketIdent)
}
