/*
 * Drives the ride screens end to end in Robolectric against the server the base class runs. Each
 * test books a ride as a fresh user through the app's own service and opens it from the drawer's
 * booked-rides list. It then moves the ride on with server calls or taps, waiting in loops of at
 * most 20 settle() calls until the screen shows the expected text. Times are checked in the
 * product's Berlin zone while the device's default zone is switched.
 */
package com.dormeria.ui.screens.ride

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.WithStandInServer
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentMethodType
import com.dormeria.api.models.ApiPromoCodeRequest
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.Result
import com.dormeria.databinding.ItemBookedRideBinding
import com.dormeria.databinding.ViewMarkerInfoBinding
import com.dormeria.feature.ride.stations.RideStationSchedulesFragment
import com.dormeria.plugins.authorization.UserAuth
import com.dormeria.ui.screens.bookings.BookingsFragment
import com.dormeria.ui.screens.ride.cancel.CancelRideFragment
import com.dormeria.ui.screens.ride.rating.RatingFragment
import com.dormeria.ui.screens.ride.status.RideStatusFragment
import com.dormeria.ui.screens.ride.status.tipping.TippingFragment
import com.dormeria.ui.widgets.NavigationViewItemId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RideStatusTest : WithStandInServer() {

    /**
     * Set by bookRide; a test that reads it for balances or payment methods must book first, or
     * the lateinit access throws.
     */
    private lateinit var user: UserAuth

    /** Closes the screens, so that no ride status goes on asking the server in the tests after. */
    @After
    fun closeScreens() = activity.supportFragmentManager.run {
        // commitNow removes the fragments at once, and allowing state loss keeps it from throwing
        // if the activity's state was already saved.
        beginTransaction().apply { fragments.forEach(::remove) }.commitNowAllowingStateLoss()
    }

    /** Books a ride of [productId] from station-1 to station-2 (the Shuttle ignores stations) as a new user. */
    private fun bookRide(productId: String = "product-1"): ApiRideResponse {
        user = server.createUser()
        val service = BaseComponent.instance.run {
            // The new user's auth goes into the app's repository first, so the requests that
            // follow are made as that user.
            userAuthRepository().setUserAuth(user)
            iokiService()
        }
        val request = ApiRideRequest(productId, ApiLocation(52.52, 13.40, "station-1", locationName = "Alexanderplatz"), ApiLocation(52.50, 13.45, "station-2", locationName = "Ostkreuz"))
        // The cast to Result.Success throws on an error result, failing the test at the request
        // that went wrong.
        val ride = (service.createRide(request).blockingGet() as Result.Success).data
        // The server offers the ride, and confirms its booking, by the time the app looks again.
        val offer = (service.getRide(ride.id).blockingGet() as Result.Success).data
        // The booking sends the version the offer came with. The server raised the version when
        // the ride became an offer, so the creation's version would be refused as a conflict.
        service.bookRide(offer.id, ApiBookingRequest(offer.version)).blockingGet()
        // After this third look the server reports the confirmed booking as booked, with its
        // vehicle, ticket and receipt.
        return (service.getRide(offer.id).blockingGet() as Result.Success).data
    }

    /** Taps the first ride of the booked rides list's [tab] (0: active, 1: finished). */
    private fun openStatus(tab: Int = 0): RideStatusFragment {
        val bookings = openFromDrawer(NavigationViewItemId.BOOKED_RIDES) as BookingsFragment
        bookings.binding.tabLayout.getTabAt(tab)!!.select()
        settle()
        // The tab's list lives in a child fragment tagged "f" plus the tab index, e.g. "f1" for
        // finished rides.
        val list = bookings.childFragmentManager.findFragmentByTag("f$tab")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Every test books as a fresh user, so the first row is that test's only ride in the tab.
        ItemBookedRideBinding.bind(list.getChildAt(0)).root.performClick()
        settle()
        return topScreen() as RideStatusFragment
    }

    /** Books a ride, lets it finish and opens the finished ride's status. */
    private fun openFinishedRide(): Pair<ApiRideResponse, RideStatusFragment> {
        val ride = bookRide()
        server.completeRide(ride.id)
        return ride to openStatus(tab = 1).settleUntilStatus("Ride finished.")
    }

    private inline fun <reified T> settleUntilTop(): T {
        // Settles at most 20 times, skipping once T is on top. If T never gets there, the cast
        // below throws and fails the test. T is reified so that the is-check works at run time.
        repeat(20) { if (topScreen() !is T) settle() }
        return topScreen() as T
    }

    private fun settleUntilSnackbar(text: String) {
        repeat(20) { if (snackbarText() != text) settle() }
        assertEquals(text, snackbarText())
    }

    /**
     * Looks up the Material snackbar's text view in the window; the result is null while no
     * snackbar is showing.
     */
    private fun snackbarText() = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    private fun RideStatusFragment.settleUntilStatus(status: String): RideStatusFragment {
        repeat(20) { if (binding.statusTextView.text.toString() != status) settle() }
        assertEquals(status, binding.statusTextView.text.toString())
        return this
    }

    private fun CancelRideFragment.settleUntilInfo(text: String) {
        repeat(20) { if (binding.infoMessageView.text.toString() != text) settle() }
        assertEquals(text, binding.infoMessageView.text.toString())
    }

    /**
     * Gives null for an invisible or gone view, so a hidden field compares as null. A visible view
     * that is not a TextView makes the cast throw.
     */
    private fun View.shownText() = if (visibility == View.VISIBLE) (this as android.widget.TextView).text.toString() else null

    @Test
    fun aBookedRidesStatusFillsInAsTheServerMovesItOnWithItsVehicleAndDriver() {
        val ride = bookRide()
        val screen = openStatus().settleUntilStatus("Booked. A vehicle will come to pick you up.")
        with(screen.binding) {
            assertEquals("Verification code: ${ride.booking!!.verificationCode}", verificationCodeTextView.shownText())
            assertEquals(true, pickupTextView.shownText()!!.startsWith("Alexanderplatz\n"))
            // A booked ride can be cancelled but not yet rated, and its driver cannot be called.
            // Only the vehicle's nickname shows until its details arrive with the next step.
            assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(cancelButton, rateButton, callDriverButton).map { it.visibility })
            assertEquals(ride.vehicle!!.nickname, vehicleTextView.shownText())
        }

        // The first step sets the ride approaching, brings the vehicle's details and the driver,
        // and makes the driver callable.
        server.moveRideOn(ride.id)
        screen.settleUntilStatus("Your vehicle is on its way to the pickup.")
        with(screen.binding) {
            // One line each: make and model, nickname, plate, fuel, operator and driver.
            assertEquals("Volkswagen ID. Buzz\n${ride.vehicle!!.nickname}\nB-DR 1234\nElectric\nDormeria Mobility GmbH\nSam Driver", vehicleTextView.shownText())
            // The map shows the pickup and the vehicle 0.01° north of it that approaches.
            var map: GoogleMap? = null
            mapView.getMapAsync { map = it }
            // The map is handed over asynchronously; settling lets the callback run before map is
            // read.
            settle()
            // The pickup is at 52.52 and the vehicle at 52.53, so the camera is expected halfway
            // between them, at 52.525, within 1e-9.
            assertEquals(52.525, map!!.cameraPosition.target.latitude, 1e-9)
            callDriverButton.performClick()
            settle()
            val dial = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL to "tel:+49 30 555 ${ride.id.removePrefix("ride-")}", dial.action to dial.data.toString())
        }

        server.moveRideOn(ride.id)
        server.moveRideOn(ride.id)
        screen.settleUntilStatus("On board, on the way to the dropoff.")
        // On board, the ride can no longer be cancelled and the driver no longer be called.
        assertEquals(listOf(View.GONE, View.GONE), listOf(screen.binding.cancelButton, screen.binding.callDriverButton).map { it.visibility })
    }

    @Test
    fun aRideIsCancelledWithAReasonAfterTheFeeIsShown() {
        val ride = bookRide()
        val status = openStatus().settleUntilStatus("Booked. A vehicle will come to pick you up.")
        status.binding.cancelButton.performClick()
        val cancel = settleUntilTop<CancelRideFragment>()
        // A fifth of the booking price in cents, divided as integers, then shown in euros: 807
        // cents gives 161, shown as €1.61.
        val fee = "€%.2f".format(ride.fare!!.bookingPrice.amount / 5 / 100.0)
        cancel.settleUntilInfo("Cancelling this ride now costs $fee.")
        assertEquals("Cancel the ride for $fee", cancel.binding.cancelButton.text.toString())

        // Picks the first cancellation reason by calling the list's click listener directly with
        // position 0. The product offers one reason, which the status later quotes.
        cancel.binding.cancellationReasonOptions.onItemClickListener.onItemClick(null, null, 0, 0)
        cancel.binding.cancelButton.performClick()
        settleUntilTop<RideStatusFragment>().settleUntilStatus("Cancelled. You cancelled: Plans changed")
        assertEquals(View.GONE, status.binding.cancelButton.visibility)
    }

    @Test
    fun aVoucherTheServerNoLongerTakesAsksToSeeTheNewConditions() {
        val ride = bookRide()
        openStatus().settleUntilStatus("Booked. A vehicle will come to pick you up.").binding.cancelButton.performClick()
        val cancel = settleUntilTop<CancelRideFragment>()
        cancel.settleUntilInfo("Cancelling this ride now costs €%.2f.".format(ride.fare!!.bookingPrice.amount / 5 / 100.0))

        // Moving the ride on raises its version, so the voucher loaded for the earlier version no
        // longer matches. Because the ride still costs a fee to cancel, the server refuses the
        // cancellation.
        server.moveRideOn(ride.id)
        cancel.binding.cancelButton.performClick()
        val message = "The cancellation conditions have changed. Do you want to see the new ones?"
        fun retryDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message }
        repeat(20) { if (retryDialog() == null) settle() }
        val dialog = retryDialog()!!
        // Yes loads the conditions of the ride as it is now, with which cancelling goes through.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // Waits until the new conditions have loaded, that is, until the button is enabled and the
        // progress bar is gone.
        repeat(20) { if (!cancel.binding.cancelButton.isEnabled || cancel.binding.progressBar.isShown) settle() }
        cancel.binding.cancelButton.performClick()
        settleUntilTop<RideStatusFragment>().settleUntilStatus("Cancelled. You cancelled this ride.")
    }

    @Test
    fun aFinishedRideIsRatedWithAComment() {
        val (ride, status) = openFinishedRide()
        status.binding.rateButton.performClick()
        val rating = settleUntilTop<RatingFragment>()
        // The criteria load from the server. The container holds a label and a rating bar for
        // each, and the lines below tell them apart by type.
        repeat(20) { if (rating.binding.criteriaContainer.childCount == 0) settle() }
        val bars = (0 until rating.binding.criteriaContainer.childCount).map { rating.binding.criteriaContainer.getChildAt(it) }
        assertEquals(listOf("Ride", "Driver"), bars.filterIsInstance<TextView>().map { it.text.toString() })
        val stars = bars.filterIsInstance<RatingBar>()

        // A point left without stars is refused with the server's reason.
        stars[0].rating = 4f
        rating.binding.submitButton.performClick()
        // Whether the unrated point goes out as 0 stars or not at all, the server's check that
        // every criterion has 1 to 5 stars refuses it, and the server's message is shown.
        settleUntilSnackbar("Please give each point 1 to 5 stars.")

        stars[1].rating = 5f
        rating.binding.commentEditText.setText("Friendly driver")
        rating.binding.submitButton.performClick()
        settleUntilTop<RideStatusFragment>()
        repeat(20) { if (status.binding.rateButton.visibility == View.VISIBLE) settle() }
        assertEquals(View.GONE, status.binding.rateButton.visibility)
        // Read back over the app's own service to check what the server stored: the product's two
        // criteria keys with the stars given.
        val rated = (BaseComponent.instance.iokiService().getRide(ride.id).blockingGet() as Result.Success).data.rating!!
        assertEquals(mapOf("ride_rating" to 4, "driver_rating" to 5) to "Friendly driver", rated.ratings to rated.comment)
    }

    /** Opens the tipping screen of a finished ride; [amount] and [method] are the texts of the choices picked. */
    private fun RideStatusFragment.tip(amount: String, method: String): TippingFragment {
        binding.tipButton.performClick()
        val tipping = settleUntilTop<TippingFragment>()
        // Waits for the payment methods to load. An amount or method text that is not found makes
        // first() throw.
        repeat(20) { if (tipping.binding.paymentMethodGroup.childCount == 0) settle() }
        listOf(tipping.binding.amountGroup, tipping.binding.paymentMethodGroup).zip(listOf(amount, method)).forEach { (group, text) ->
            textViews(group).first { it.text.toString() == text }.performClick()
        }
        tipping.binding.tipButton.performClick()
        return tipping
    }

    @Test
    fun aTipIsPaidWithServiceCredits() {
        val (_, status) = openFinishedRide()
        server.promoCodes["TIP5"] = ApiMoney(500, "EUR")
        // Redeemed over the app's service as the ride's user, crediting 500 cents; a 200-cent tip
        // paid from credits leaves 300.
        BaseComponent.instance.iokiService().redeemPromoCode(ApiPromoCodeRequest("TIP5")).blockingGet()
        status.tip("€2.00", "Service credits")
        settleUntilTop<RideStatusFragment>()
        repeat(20) { if (status.binding.tipButton.visibility == View.VISIBLE) settle() }
        assertEquals(View.GONE to 300, status.binding.tipButton.visibility to server.balance(user).amount)
    }

    @Test
    fun aTipByCardIsRefusedWhileBillingAnswersUnpaid() {
        val (ride, status) = openFinishedRide()
        // The card is stored, but the server's billing answers unpaid, so the tip is declined with
        // status 402 and the server's message.
        server.addPaymentMethod(user, ApiPaymentMethod("card-1", ApiPaymentMethodType.STRIPE, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.CREDIT_CARD, "Visa 4242", "2030-12-31")))
        status.tip("€1.00", "Visa 4242")
        settleUntilSnackbar("The payment was declined.")
        assertEquals(null, (BaseComponent.instance.iokiService().getRide(ride.id).blockingGet() as Result.Success).data.tip)
    }

    /** Times read in the product's zone (Europe/Berlin) on the status, its pickup marker and the station, whatever the device's zone. */
    @Test
    fun aStationShowsItsDeparturesOrNone() {
        val deviceZone = TimeZone.getDefault()
        // Tokyo's offset differs from Berlin's all year, so a time shown in the device's zone
        // would not match the expected Berlin time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            stationTimesAndDepartures()
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }

    private fun stationTimesAndDepartures() {
        // product-2 stops at fixed stations, so both ends of the ride carry their station.
        val ride = bookRide("product-2")
        val berlinTime = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withZone(ZoneId.of("Europe/Berlin"))
        val pickupTime = berlinTime.format(ride.pickup!!.time)
        val status = openStatus().settleUntilStatus("Booked. A vehicle will come to pick you up.")
        assertEquals("$pickupTime Alexanderplatz", status.binding.appBarLayout.includeToolbar.iokiToolbar.subtitle)
        var map: GoogleMap? = null
        status.binding.mapView.getMapAsync { map = it }
        settle()
        // single throws unless exactly one marker is tagged as the pickup. Its info window is
        // opened before the window's view is read.
        val pickupMarker = map!!.markers.single { (it.tag as? MarkerInfoData)?.type == MarkerType.PICKUP }.apply { showInfoWindow() }
        assertEquals(pickupTime, ViewMarkerInfoBinding.bind(pickupMarker.infoWindowView!!).timeText.text.toString())

        // The server's departures, asked for before and after the app asks (a line's next departure may change between).
        fun served() = (BaseComponent.instance.iokiService().getStationDepartures("station-1").blockingGet() as Result.Success).data
            .map { "${berlinTime.format(it.time)} · ${it.line} → ${it.direction}" }
        // Departures are computed from the current minute, so a minute turning over between
        // requests can shift them. The shown list must therefore match one of the two answers.
        val servedBefore = served()
        status.binding.pickupTextView.performClick()
        val pickup = settleUntilTop<RideStationSchedulesFragment>()
        repeat(20) { if (pickup.binding.schedulesRecyclerView.adapter!!.itemCount == 0) settle() }
        // The station screen takes its name from the server's station list, not from the ride's
        // location name.
        assertEquals("Rotes Rathaus" to pickupTime, pickup.binding.stationName.text.toString() to pickup.binding.dropoffTimeTextView.text.toString())
        // Two departures of each of the station's two lines, soonest first, at the server's times.
        val departures = textViews(pickup.binding.schedulesRecyclerView).map { it.text.toString() }
        assertEquals(true, departures == servedBefore || departures == served())
        assertEquals(listOf("M4 → Hohenschönhausen", "S5 → Strausberg Nord"), departures.map { it.substringAfter(" · ") }.distinct().sorted())
        assertEquals(4, departures.size)
        assertEquals(View.GONE, pickup.binding.emptyView.visibility)

        activity.onBackPressed()
        settleUntilTop<RideStatusFragment>().binding.dropoffTextView.performClick()
        val dropoff = settleUntilTop<RideStationSchedulesFragment>()
        // station-2 has no timetable, so there is no list length to wait for, and a fixed number
        // of settles is used instead.
        repeat(10) { settle() }
        assertEquals("Schlesisches Tor" to true, dropoff.binding.stationName.text.toString() to dropoff.binding.emptyView.isShown)
    }
}
