/*
 * Derives a ride's tickets from the server response: none without a ticket URL, else SDK tickets
 * when the ride has any, else a web ticket.
 */
package com.dormeria.domain.ride.models

import com.dormeria.api.models.ApiRideResponse

/** A TICKeos ticket's identity in the ticketing SDK. */
data class TicketIdent(val value: String)

/** The tickets a ride comes with. */
sealed class TicketData {
    /**
     * fallbackUrl is the ride's ticket URL, the same one a WebTicket would carry.
     */
    data class TickeosTickets(
        val tickets: List<TickeosTicket>,
        val fallbackUrl: String,
    ) : TicketData()

    data class WebTicket(val url: String) : TicketData()
}

data class TickeosTicket(
    val ticketIdent: TicketIdent,
    val name: String,
)

/** The ride's tickets, if the server gives any: its TICKeos tickets, else its ticket's web page. */
fun ApiRideResponse.getTicketsData(): TicketData? = ticketUrl?.let { url ->
    if (tickeosTickets.isEmpty()) TicketData.WebTicket(url)
    else TicketData.TickeosTickets(tickeosTickets.map { TickeosTicket(TicketIdent(it.ident), it.name) }, url)
}
