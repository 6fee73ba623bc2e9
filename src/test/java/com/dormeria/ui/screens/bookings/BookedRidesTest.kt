/*
 * Tests the booked rides screen with rides made through the API service instead of the UI. offer
 * creates a ride and reads it back, by which time the server has an offer with a version to book
 * or cancel. firstRow reads the single row of a tab's list, tagged f0 for active and f1 for
 * finished rides by position, and asserts that it is the only row. The tests cover row titles and
 * menus, opening a booked ride's status, and the support event for an unbooked ride. They also
 * check that the return ride swaps origin and destination.
 */
package com.dormeria.ui.screens.bookings

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dormeria.BaseComponent
import com.dormeria.WithStandInServer
import com.dormeria.R
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.models.ApiCancellationRequest
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.databinding.ItemBookedRideBinding
import com.dormeria.feature.ride.creation.StartData
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.ui.screens.ride.status.RideStatusFragment
import com.dormeria.ui.screens.bookings.list.BookingListFragment
import com.dormeria.ui.widgets.NavigationViewItemId
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookedRidesTest : WithStandInServer() {

    /**
     * Stores a new user and returns the service; every API call that follows goes through it.
     */
    private fun signIn() = BaseComponent.instance.run {
        userAuthRepository().setUserAuth(server.createUser())
        iokiService()
    }

    /** A ride the server offers: it has searched by the time the app looks again. */
    private fun IokiService.offer() =
        (createRide(ApiRideRequest("product-1", ApiLocation(52.52, 13.40), ApiLocation(52.50, 13.45))).blockingGet() as Result.Success).data
            .let { (getRide(it.id).blockingGet() as Result.Success).data }

    private fun openBookedRides(): BookingsFragment {
        return openFromDrawer(NavigationViewItemId.BOOKED_RIDES) as BookingsFragment
    }

    private fun BookingsFragment.firstRow(tab: Int): ItemBookedRideBinding {
        val list = (childFragmentManager.findFragmentByTag("f$tab") as BookingListFragment).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Only row 0 is bound, so the count check makes sure that this row is the one ride being
        // tested.
        assertEquals(1, list.adapter!!.itemCount)
        return ItemBookedRideBinding.bind(list.getChildAt(0))
    }

    @Test
    fun aBookedRideIsListedAsActiveAndOpensItsStatus() {
        val service = signIn()
        val offer = service.offer()
        service.bookRide(offer.id, ApiBookingRequest(offer.version)).blockingGet()
        service.getRide(offer.id).blockingGet() // the server confirms the booking

        val row = openBookedRides().firstRow(0)
        // The title joins the product name and the ride state with a middle dot.
        assertEquals("Shuttle · booked", row.title.text.toString())
        // The booked ride is the user's current ride, so it offers no rebooking.
        assertEquals(View.GONE, row.moreButton.visibility)

        row.root.performClick()
        settle()
        // The status screen receives the ride id in its rideIdArg argument.
        assertEquals(offer.id, (topScreen() as RideStatusFragment).requireArguments().getString("rideIdArg"))
    }

    @Test
    fun supportForARideNotYetBookedIsTrackedAsAnActiveRidesTap() {
        val analytics = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext()).apply { loggedEvents.clear() }
        // tracking = true lets the tap reach Firebase rather than only the log.
        BaseComponent.instance.userAuthRepository().setUserAuth(server.createUser(tracking = true))
        // Offered but not booked, so the ride is listed under the active tab with its menu button
        // visible.
        BaseComponent.instance.iokiService().offer()

        openBookedRides().firstRow(0).moreButton.performClick()
        settle()
        // single requires exactly one Support entry in the menu.
        textViews(ShadowDialog.getLatestDialog().window!!.decorView).single { it.text.toString() == "Support" }.performClick()
        // The event is named as a tap in the active rides list, even though the ride is not booked
        // yet.
        assertTrue(analytics.loggedEvents.any { it.first == "A_menu_bookedRides_active_supp_cta_tap" })
    }

    @Test
    fun aFinishedRideOffersItsOptionsAndTheReturnRideStartsRideCreation() {
        val service = signIn()
        val offer = service.offer()
        // Cancelling the offer moves it to the finished tab, where its options menu is available.
        service.cancelRide(offer.id, ApiCancellationRequest(offer.version, null, null)).blockingGet()

        val bookings = openBookedRides()
        bookings.binding.tabLayout.getTabAt(1)!!.select()
        settle()
        val row = bookings.firstRow(1)
        assertEquals("Shuttle · cancelled", row.title.text.toString())
        row.moreButton.performClick()
        settle()
        // Empty text views are dropped, so only the menu entries are compared, in the order they
        // are shown.
        val options = textViews(ShadowDialog.getLatestDialog().window!!.decorView).filter { it.text.isNotEmpty() }
        assertEquals(
            listOf("Book again", "Book the return ride", "Book for tomorrow", "Book in one week", "Cancellation receipt", "Support", "Close"),
            options.map { it.text.toString() },
        )

        // Index 1 is Book the return ride in the list above.
        options[1].performClick()
        settle()
        // The return ride goes from where the ride went to where it came from.
        val startData = (topScreen() as RideCreationFragment).requireArguments().getParcelable<StartData>("startData")!!
        // Only latitudes are compared: the new origin must have the old destination's latitude,
        // and the new destination the old origin's.
        assertEquals(offer.destination.lat to offer.origin.lat, startData.origin!!.value.lat to startData.destination!!.value.lat)
        // Ride creation replaces the back stack instead of adding to it.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }
}
