package com.dormeria.ui.navigation

import com.dormeria.domain.ride.models.TicketIdent
import com.dormeria.lib.navigator.Navigator
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.ticketing.model.Ticket

/**
 * Opens a TICKeos ticket. The TICKeos SDK is not in this build, so the ticket's web page
 * ([fallbackUrl]) is shown instead.
 */
@Suppress("UNUSED_PARAMETER")
fun navigateToTickeosTicket(navigator: Navigator, fallbackUrl: String, ticketIdent: TicketIdent) {
    navigator.navigateTo(Destination.Ride.Ticketing(Ticket.WebTicket(fallbackUrl)))
}
