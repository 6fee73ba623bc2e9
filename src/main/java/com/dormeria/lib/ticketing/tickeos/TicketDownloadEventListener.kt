/*
 * Adapts the TICKeos SDK download listener to three Kotlin callbacks, converting each
 * TicketIdentification with toTicketIdent before passing it on. Start events are forwarded every
 * time. Finished and failed are terminal: each unregisters this listener from
 * TicketManagerLibrary, and a shared AtomicBoolean lets only the first of them reach onSuccess or
 * onError. A failure is also logged at WARN and turned into a TextRef message for onError.
 */
package com.dormeria.lib.ticketing.tickeos

import com.dormeria.domain.ride.models.TicketIdent
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.ticketing.R
import com.dormeria.textref.TextRef

import de.eosuptrade.mobileshop.ticketkauf.mticket.model.ticket.TicketIdentification
import de.eosuptrade.mobileshop.ticketkauf.mticket.request.HttpResponseStatus
import de.eosuptrade.mobileshop.ticketmanager.TickeosLibraryTicketDownloadEventListener
import de.eosuptrade.mobileshop.ticketmanager.TicketManagerLibrary

import java.util.concurrent.atomic.AtomicBoolean

internal class TicketDownloadEventListener(
    private val onStart: (TicketIdent?) -> Unit = {},
    private val onSuccess: (TicketIdent?) -> Unit = {},
    private val onError: (TicketIdent?, TextRef) -> Unit = TicketDownloadEventListenerDefaultOnError
) : TickeosLibraryTicketDownloadEventListener {

    // Shared by both terminal handlers; getAndSet reads and marks in one atomic step, so a second
    // finish or failure, even from another thread, returns early.
    private val finished = AtomicBoolean(false)

    override fun onTicketDownloadStarted(ticketIdentification: TicketIdentification?) {
        onStart(ticketIdentification?.toTicketIdent())
    }

    override fun onTicketDownloadFinished(ticketIdentification: TicketIdentification?) {
        // Removal comes before the guard, so it runs on every terminal call, duplicates included.
        TicketManagerLibrary.removeLibraryEventListener(this)

        if (finished.getAndSet(true)) return

        onSuccess(ticketIdentification?.toTicketIdent())
    }

    override fun onTicketDownloadFailed(
        ticketIdentification: TicketIdentification?,
        httpResponseStatus: HttpResponseStatus?
    ) {
        TicketManagerLibrary.removeLibraryEventListener(this)

        if (finished.getAndSet(true)) return
        logWarning(ticketIdentification, httpResponseStatus)

        onError(ticketIdentification?.toTicketIdent(), getErrorMessage(httpResponseStatus))
    }

    private fun logWarning(ticketIdentification: TicketIdentification?, httpResponseStatus: HttpResponseStatus?) {
        val message = buildString {
            append("TICKeos SDK failed to download ticket")
            if (ticketIdentification != null) {
                append(": $ticketIdentification")
            }
        }

        when {
            // The status's exception is attached to the log entry only when a status exists.
            httpResponseStatus != null -> {
                val exception: Throwable = httpResponseStatus.exception
                if (Logger.isLoggable(Severity.WARN)) Logger.logWarn(this, message, exception)
            }
            Logger.isLoggable(Severity.WARN) -> Logger.logWarn(this, message, null)
            else -> Unit
        }
    }

    // A status carrying a server message yields that text; a null status, or one without a
    // message, yields the generic error string resource.
    private fun getErrorMessage(httpResponseStatus: HttpResponseStatus?) = when {
        httpResponseStatus != null && httpResponseStatus.hasServerMessage() ->
            TextRef.string(httpResponseStatus.serverMessage)
        else -> TextRef.stringRes(R.string.common_error_generic)
    }
}
