/*
 * Tests opening a ride's ticket from the booked rides list. openTicketOfFinishedRide creates a
 * user and books a ride through the API service directly. It completes the ride on the server,
 * then walks the UI to the finished tab and taps Ticket in the row's menu. The product id chooses
 * the ticket kind: product-2 leads to a downloaded ticket shown in the ticket manager library's
 * fragment, product-1 to a web page. A failed download falls back to that page and shows a toast.
 * The last test drives TicketDownloadEventListener on its own to check that a failure followed by
 * a finish is reported only once.
 */
package com.dormeria.lib.ticketing

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.WithStandInServer
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.api.service.Result
import com.dormeria.databinding.ItemBookedRideBinding
import com.dormeria.domain.ride.models.TicketIdent
import com.dormeria.lib.ticketing.tickeos.TicketDownloadEventListener
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.bookings.BookingsFragment
import com.dormeria.ui.widgets.NavigationViewItemId
import de.eosuptrade.mobileshop.ticketkauf.mticket.model.ticket.TicketIdentification
import de.eosuptrade.mobileshop.ticketkauf.mticket.request.HttpResponseStatus
import de.eosuptrade.mobileshop.ticketmanager.TicketManagerLibrary
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TicketsTest : WithStandInServer() {

    /** Books a ride of [productId] as a new user, lets it finish and taps its ticket in the booked rides. */
    private fun openTicketOfFinishedRide(productId: String): String {
        // Stores the user before taking the service; every API call below goes through that
        // service.
        val service = BaseComponent.instance.run {
            userAuthRepository().setUserAuth(server.createUser())
            iokiService()
        }
        // The casts to Result.Success turn any API failure into a ClassCastException that fails
        // the test here.
        val ride = (service.createRide(ApiRideRequest(productId, ApiLocation(52.52, 13.40, "station-1"), ApiLocation(52.50, 13.45, "station-2"))).blockingGet() as Result.Success).data
        // The server offers the ride, and confirms its booking, by the time the app looks again.
        val offer = (service.getRide(ride.id).blockingGet() as Result.Success).data
        // The booking carries the version of the offer read just before, not the version of the
        // ride as created.
        service.bookRide(offer.id, ApiBookingRequest(offer.version)).blockingGet()
        service.getRide(offer.id).blockingGet()
        // Completing the ride puts it under the finished tab, which the UI steps below open.
        server.completeRide(offer.id)

        val bookings = openFromDrawer(NavigationViewItemId.BOOKED_RIDES) as BookingsFragment
        // Tab 1 holds finished rides; its list sits in the child fragment tagged f1, the tag
        // ViewPager2's FragmentStateAdapter gives the page at position 1.
        bookings.binding.tabLayout.getTabAt(1)!!.select()
        settle()
        val list = bookings.childFragmentManager.findFragmentByTag("f1")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 is the ride just booked, as the user was created for this call.
        ItemBookedRideBinding.bind(list.getChildAt(0)).moreButton.performClick()
        settle()
        // first throws if the menu has no text view reading Ticket.
        textViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text.toString() == "Ticket" }.performClick()
        settle()
        // Returns the offer's id, which appears both in the download request path and in the
        // ticket page address.
        return offer.id
    }

    private fun assertWebTicketShown(url: String) {
        val screen = topScreen() as WebTicketFragment
        // lastLoadedUrl is the last address Robolectric saw loaded into this WebView.
        assertEquals(url, shadowOf(screen.binding.webView).lastLoadedUrl)
    }

    @Test
    fun aTickeosTicketIsDownloadedAndShown() {
        val rideId = openTicketOfFinishedRide("product-2")

        val ticket = topScreen() as TicketManagerLibrary.TicketFragment
        // In this setup the ticket fragment's view is a text view, and it must begin with the
        // ticket title and its validity line.
        assertTrue((ticket.requireView() as TextView).text.startsWith("Single ticket\nValid from "))
        // requestLog holds the method and path of each request the server received, so the
        // download of this ride's ticket must be among them.
        assertTrue("GET /tickeos/tickets/ticket-$rideId" in server.requestLog)
    }

    @Test
    fun aFailedDownloadShowsTheServersMessageAndTheTicketsWebPage() {
        // Only the next ticket download fails; it is set before the ride is opened so that the
        // first download attempt is the one that fails.
        server.failingTicketDownloads = 1
        val rideId = openTicketOfFinishedRide("product-2")

        // The toast shows the server's message for the failed download, not a generic text.
        assertEquals("Tickets can't be downloaded right now.", ShadowToast.getTextOfLatestToast())
        assertWebTicketShown("https://dormeria.invalid/tickets/$rideId")
    }

    @Test
    fun aWebTicketShowsItsPage() {
        val rideId = openTicketOfFinishedRide("product-1")

        assertWebTicketShown("https://dormeria.invalid/tickets/$rideId")
    }

    @Test
    fun aDownloadReportsOnceWithTheGenericErrorWhenTheServerSentNoMessage() {
        val outcomes = mutableListOf<Any?>()
        // Both callbacks append to one list, so the final list shows how many reports there were
        // and in what order.
        val listener = TicketDownloadEventListener(onSuccess = { outcomes += it }, onError = { ident, text -> outcomes += ident to text })

        // A status of 0 with an empty message and an IOException means the server sent no message,
        // so the generic error text is expected.
        listener.onTicketDownloadFailed(TicketIdentification("t1"), HttpResponseStatus(0, "", IOException("offline")))
        // A finish arriving after the failure must add no success report, which the single
        // expected entry confirms.
        listener.onTicketDownloadFinished(TicketIdentification("t1"))

        // The library's TicketIdentification comes back as the app's TicketIdent with the same id
        // string.
        assertEquals(listOf(TicketIdent("t1") to TextRef.stringRes(R.string.common_error_generic)), outcomes)
    }
}
