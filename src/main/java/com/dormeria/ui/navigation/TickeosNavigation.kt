/*
 * Opens TICKeos tickets, with a web page as fallback, and lets the user pick when there are
 * several tickets.
 */
package com.dormeria.ui.navigation

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dormeria.BaseComponent
import com.dormeria.domain.ride.models.TicketData
import com.dormeria.domain.ride.models.TicketIdent
import com.dormeria.lib.navigator.Navigator
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.getNavigator
import com.dormeria.lib.ticketing.model.Ticket
import com.dormeria.lib.ticketing.tickeos.TickeosManager
import com.dormeria.ui.widgets.createBottomOptions

/**
 * Opens a TICKeos ticket through the TICKeos library. When it can't be had, the reason is shown
 * and the ticket's web page ([fallbackUrl]) opens instead.
 */
fun navigateToTickeosTicket(navigator: Navigator, fallbackUrl: String, ticketIdent: TicketIdent) {
    // On error the callback shows the message and opens the fallback page as a Ticketing
    // destination; its first argument is ignored.
    TickeosManager(navigator) { _, errorMessage ->
        val context = BaseComponent.instance.context()
        Toast.makeText(context, errorMessage.resolve(context), Toast.LENGTH_LONG).show()
        // A Ticketing destination with a WebTicket leads to WebTicketFragment in
        // DefaultFragmentFactory.
        navigator.navigateTo(Destination.Ride.Ticketing(Ticket.WebTicket(fallbackUrl)))
    }.showTicket(ticketIdent)
}

/**
 * Takes a Fragment receiver for getNavigator and for showing the sheet.
 */
fun Fragment.showTicketOrBottomOptions(ticketData: TicketData.TickeosTickets) {
    // A single ticket opens directly. Otherwise a sheet with one option per ticket is shown,
    // and an empty list also takes this branch.
    if (ticketData.tickets.size == 1) {
        navigateToTickeosTicket(
            getNavigator(),
            ticketData.fallbackUrl,
            ticketData.tickets.first().ticketIdent
        )
    } else {
        // one option per ticket
        createBottomOptions {
            ticketData.tickets.forEach { ticket ->
                option {
                    // Each option is labelled with the ticket's name.
                    setText(ticket.name)
                    // A tap opens that ticket's ident, with the same fallback page as every other
                    // option.
                    setOnClick {
                        navigateToTickeosTicket(
                            getNavigator(),
                            ticketData.fallbackUrl,
                            ticket.ticketIdent
                        )
                    }
                }
            }
        }.show()
    }
}
