// Stand-in for the TICKeos SDK (eos.uptrade, not served): the identity of a ticket in the SDK.
package de.eosuptrade.mobileshop.ticketkauf.mticket.model.ticket

data class TicketIdentification(val ident: String)
