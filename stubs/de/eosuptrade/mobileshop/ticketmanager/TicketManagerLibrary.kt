// Stand-in for the TICKeos SDK's ticket manager (eos.uptrade, not served). It downloads a ticket
// from the stand-in server (tickeos/tickets/{ident} under the address that the app's setting
// dormeria.api.url names), tells its listeners on the main thread that the download started, then
// finished or failed, and shows a downloaded ticket as plain text.
package de.eosuptrade.mobileshop.ticketmanager

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import de.eosuptrade.mobileshop.ticketkauf.mticket.model.ticket.TicketIdentification
import de.eosuptrade.mobileshop.ticketkauf.mticket.request.HttpResponseStatus
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

interface TickeosLibraryTicketDownloadEventListener {
    fun onTicketDownloadStarted(ticketIdentification: TicketIdentification?)
    fun onTicketDownloadFinished(ticketIdentification: TicketIdentification?)
    fun onTicketDownloadFailed(ticketIdentification: TicketIdentification?, httpResponseStatus: HttpResponseStatus?)
}

object TicketManagerLibrary {

    private val listeners = CopyOnWriteArrayList<TickeosLibraryTicketDownloadEventListener>()
    private val tickets = ConcurrentHashMap<TicketIdentification, String>()
    private val mainThread = Handler(Looper.getMainLooper())
    private val client = OkHttpClient()

    fun addLibraryEventListener(listener: TickeosLibraryTicketDownloadEventListener) {
        listeners += listener
    }

    fun removeLibraryEventListener(listener: TickeosLibraryTicketDownloadEventListener) {
        listeners -= listener
    }

    fun downloadTicket(ticket: TicketIdentification) {
        listeners.forEach { it.onTicketDownloadStarted(ticket) }
        thread {
            val failure = try {
                val url = "${System.getProperty("dormeria.api.url").orEmpty()}tickeos/tickets/${ticket.ident}"
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body!!.string()
                    if (response.isSuccessful) {
                        tickets[ticket] = JSONObject(body).run { "${getString("name")}\n${getString("validity")}" }
                        null
                    } else {
                        val message = JSONObject(body).optJSONArray("api_errors")?.optJSONObject(0)?.optString("message").orEmpty()
                        HttpResponseStatus(response.code, message, IOException("HTTP ${response.code}"))
                    }
                }
            } catch (e: Exception) {
                HttpResponseStatus(0, "", e)
            }
            mainThread.post {
                listeners.forEach {
                    if (failure == null) it.onTicketDownloadFinished(ticket) else it.onTicketDownloadFailed(ticket, failure)
                }
            }
        }
    }

    /** The SDK's screen of a downloaded ticket. */
    fun createTicketFragment(ticket: TicketIdentification): Fragment =
        TicketFragment().apply { arguments = bundleOf("ticket" to tickets[ticket]) }

    class TicketFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply {
                text = requireArguments().getString("ticket")
                textSize = 20f
                setPadding(48, 48, 48, 48)
                setTextColor(Color.BLACK)
                setBackgroundColor(Color.WHITE)
                isClickable = true
            }
    }
}
