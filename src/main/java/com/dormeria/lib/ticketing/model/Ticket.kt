/*
 * Serializable so a ticket can travel in arguments; a web page is the only kind shown.
 */
package com.dormeria.lib.ticketing.model

import java.io.Serializable

/** A ticket to show. */
sealed class Ticket : Serializable {
    data class WebTicket(val url: String) : Ticket()
}
