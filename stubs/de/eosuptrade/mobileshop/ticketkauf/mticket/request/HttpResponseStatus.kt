// Stand-in for the TICKeos SDK (eos.uptrade, not served): how a ticket request failed, with the
// ticket server's message where it sent one ("" otherwise).
package de.eosuptrade.mobileshop.ticketkauf.mticket.request

class HttpResponseStatus(val code: Int, val serverMessage: String, val exception: Throwable) {

    fun hasServerMessage() = serverMessage.isNotEmpty()
}
