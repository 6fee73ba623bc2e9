/*
 * Walks the ride creation flow of the main screen through its bottom sheet steps: time, origin,
 * destination, passengers, offers and booking. Helpers move the flow on as a user would: by
 * dragging the map while the geocoder answers a preset place, by typing into the search, or by
 * tapping sheet buttons and Compose nodes. They then settle until the sheet shows the expected
 * step, since the server's answers take a while. Each test sets up its user on the server through
 * start, so the activity opens signed in. It then checks a rule that the server or the app
 * enforces.
 */
package com.dormeria.feature.ride.creation

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.WithStandInServer
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentMethodType
import com.dormeria.api.models.ApiPromoCodeRequest
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.api.service.Result
import com.dormeria.feature.failedpayment.primer.FailedPaymentPrimingFragment
import com.dormeria.feature.ride.creation.databinding.ContentLocationBinding
import com.dormeria.feature.ride.creation.databinding.ContentOffersBinding
import com.dormeria.feature.ride.creation.databinding.ContentOptionsBinding
import com.dormeria.feature.ride.creation.databinding.ContentPrebookingTimeBinding
import com.dormeria.feature.ride.creation.databinding.ContentTimeBinding
import com.dormeria.feature.ride.creation.databinding.LayoutSearchItemBinding
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.feature.ride.creation.search.SearchFragment
import com.dormeria.lib.cancellation.priming.CancellationPrimingFragment
import com.dormeria.lib.passenger.options.PassengerOptionsFragment
import com.dormeria.lib.product.picker.dagger.ProductPickerComponent
import com.dormeria.plugins.authorization.UserAuth
import com.dormeria.ui.screens.permissions.PermissionRationaleFragment
import com.dormeria.ui.screens.ride.status.RideStatusFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import com.dormeria.ui.screens.main.MainActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RideCreationTest : WithStandInServer() {

    /**
     * Set by start, so it holds the current test's user only once start has run.
     */
    private lateinit var auth: UserAuth

    /** A new user opens the app, once [setUp] prepared the user on the server. */
    private fun start(setUp: (UserAuth) -> Unit = {}): RideCreationFragment {
        auth = server.createUser()
        // The auth is stored before setUp, so server calls made there run as this user, such as
        // redeeming a promo code. It is also stored before the activity starts, so the app opens
        // signed in.
        BaseComponent.instance.userAuthRepository().setUserAuth(auth)
        setUp(auth)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        return topScreen() as RideCreationFragment
    }

    /**
     * The current step's view is the bottom sheet's first child, and the step binding classes bind
     * to it.
     */
    private val RideCreationFragment.sheet: View get() = binding.bottomSheet.getChildAt(0)

    /** The server's checks take half a second at least: settles until the sheet shows [title]. */
    private fun RideCreationFragment.settleUntilTitle(title: String) {
        // Each round settles only while the title differs, so it stops settling once the title
        // matches. After ten rounds it returns either way, leaving any mismatch to the caller's
        // assertion.
        repeat(10) { if (binding.bottomSheet.getChildAt(0)?.findViewById<TextView>(R.id.titleText)?.text?.toString() != title) settle() }
    }

    /** Robolectric's geocoder names the next place the map rests on. */
    private fun nextPlaceIs(name: String) =
        shadowOf(BaseComponent.instance.geocoder()).setFromLocation(listOf(Address(Locale.GERMANY).apply { featureName = name }))

    /** A finger drags the map [dx] pixels to the right and lifts. */
    private fun RideCreationFragment.dragMap(dx: Float) {
        val map = binding.mapView
        val time = SystemClock.uptimeMillis()
        // All three events share one down time and a y of 300. x runs from 300 to 300 plus dx, so
        // a dx of 40 ends at 340 and a dx of -200 at 100.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f + dx, MotionEvent.ACTION_UP to 300f + dx).forEach { (action, x) ->
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 300f, 0))
        }
        // Settling lets the map come to rest and the geocoder's preset place reach the sheet.
        settle()
    }

    /**
     * This is null while no snackbar is shown, which the loops that wait for a snackbar rely on.
     */
    private fun snackbarText() = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun nowThenOriginAndDestinationFromTheMapLeadToTheOptions() {
        val screen = start()
        // Now skips the time picker, and the origin step follows once the server answers.
        ContentTimeBinding.bind(screen.sheet).nowButton.performClick()
        screen.settleUntilTitle("Where from?")

        nextPlaceIs("Alexanderplatz")
        // The drag moves the map, and the place where it rests becomes the origin, named by the
        // geocoder's preset answer.
        screen.dragMap(40f)
        val origin = ContentLocationBinding.bind(screen.sheet)
        assertEquals("Where from?" to "Alexanderplatz", origin.titleText.text.toString() to origin.locationText.text.toString())
        origin.confirmButton.performClick()
        screen.settleUntilTitle("Where to?")

        // The destination starts where the origin is, which the server refuses as too close.
        ContentLocationBinding.bind(screen.sheet).confirmButton.performClick()
        // Waits up to ten settles for the server's refusal to appear as a snackbar.
        repeat(10) { if (snackbarText() == null) settle() }
        assertEquals("Origin and destination are too close to each other.", snackbarText())

        nextPlaceIs("Hauptbahnhof")
        // A longer drag the other way moves the destination far enough from the origin.
        screen.dragMap(-200f)
        val destination = ContentLocationBinding.bind(screen.sheet)
        assertEquals("Where to?" to "Hauptbahnhof", destination.titleText.text.toString() to destination.locationText.text.toString())
        destination.confirmButton.performClick()
        screen.settleUntilTitle("Who travels?")
        assertEquals("Who travels?", ContentOptionsBinding.bind(screen.sheet).titleText.text.toString())
    }

    @Test
    fun aTimeAheadMustLieWithinTheProductsWindow() {
        val screen = start()
        // Later opens the day and time picker instead of moving on to the origin.
        ContentTimeBinding.bind(screen.sheet).laterButton.performClick()
        settle()
        val picker = ContentPrebookingTimeBinding.bind(screen.sheet)
        // The time offered first, but yesterday: in the past.
        picker.previousDayButton.performClick()
        // Each apply is checked against the product's prebooking window, and a refused time leaves
        // the picker open for the next try: one day back, then nine forward to eight days ahead,
        // then seven back to one day ahead.
        picker.applyButton.performClick()
        settle()
        assertEquals("This time has passed. Please pick a later one.", snackbarText())

        // In eight days: further ahead than the product's week.
        repeat(9) { picker.nextDayButton.performClick() }
        picker.applyButton.performClick()
        settle()
        assertEquals("This time is too far ahead. Please pick an earlier one.", snackbarText())

        // Tomorrow: within the window, so the origin is asked for.
        repeat(7) { picker.previousDayButton.performClick() }
        picker.applyButton.performClick()
        screen.settleUntilTitle("Where from?")
        assertEquals("Where from?", ContentLocationBinding.bind(screen.sheet).titleText.text.toString())
    }

    /** From the time step on: now, and the origin from the map at Alexanderplatz. */
    private fun RideCreationFragment.originFromTheMap() {
        ContentTimeBinding.bind(sheet).nowButton.performClick()
        settleUntilTitle("Where from?")
        nextPlaceIs("Alexanderplatz")
        dragMap(40f)
        ContentLocationBinding.bind(sheet).confirmButton.performClick()
        settleUntilTitle("Where to?")
    }

    /** Taps the sheet's place, which opens the search, and types [text]. */
    private fun RideCreationFragment.search(text: String): SearchFragment {
        // Tapping the place text opens the search over the flow, so the caller reaches it as the
        // top screen.
        ContentLocationBinding.bind(sheet).locationText.performClick()
        settle()
        return (topScreen() as SearchFragment).apply { binding.queryInput.setText(text); settle() }
    }

    /** The rows of the search's results, by their main text. */
    private fun SearchFragment.rows(): Map<String, LayoutSearchItemBinding> = textViews(binding.resultsList)
        .filter { it.id == R.id.mainTextView }
        .associate { it.text.toString() to LayoutSearchItemBinding.bind(it.parent.parent as View) }

    private fun RideCreationFragment.settleUntilOptions() = settleUntilTitle("Who travels?")

    @Test
    fun theDestinationIsFoundByTypingPartOfAPlacesName() {
        val screen = start()
        screen.originFromTheMap()

        // Cities and other areas are no places to ride to.
        val byCity = screen.search("berlin").rows().keys
        assertTrue(byCity.toString(), "Alexanderplatz" in byCity && "Berlin" !in byCity)
        // The second query is typed into the search that is already open, found again as the top
        // screen.
        val search = (topScreen() as SearchFragment).apply { binding.queryInput.setText("brandenb"); settle() }
        assertEquals(setOf("Brandenburger Tor"), search.rows().keys)
        // Choosing a result is expected to take the flow on to the options step, which is waited
        // for next.
        search.rows().getValue("Brandenburger Tor").container.performClick()
        settle()
        screen.settleUntilOptions()

        // Back from the next step, the destination is the place found.
        screen.binding.backButton.performClick()
        screen.settleUntilTitle("Where to?")
        assertEquals("Brandenburger Tor", ContentLocationBinding.bind(screen.sheet).locationText.text.toString())
    }

    @Test
    fun aFavouriteIsAddedWithANameAndRemoved() {
        val screen = start()
        ContentTimeBinding.bind(screen.sheet).nowButton.performClick()
        screen.settleUntilTitle("Where from?")
        // The row's action icon opens a dialog that asks for the favourite's name.
        screen.search("alex").rows().getValue("Alexanderplatz").actionImageView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        textViews(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText("Home")
        // The name is saved through the dialog's neutral button, and then the row's action turns
        // into removal.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        settle()
        assertEquals("Remove from favourites", (topScreen() as SearchFragment).rows().getValue("Alexanderplatz").actionImageView.contentDescription)

        // Kept for the next search, where nothing typed lists the favourites.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        // An empty query lists favourites under the name given, with the place's address as the
        // second line.
        val favourite = screen.search("").rows().getValue("Home")
        assertEquals("Alexanderplatz, 10178 Berlin, Germany", favourite.subTextView.text.toString())
        // Tapping the action on the favourite removes it, leaving the empty query with no rows.
        favourite.actionImageView.performClick()
        settle()
        assertEquals(emptySet<String>(), (topScreen() as SearchFragment).rows().keys)
    }

    @Test
    fun aFixedStationProductTakesOnlyAStationAsDestination() {
        // The product is saved as the selection before start, so the activity opens with it.
        ProductPickerComponent.getInstance().saveSelectedProductAction()(server.products.single { it.name == "Night bus" })
        val screen = start()
        screen.originFromTheMap()
        // A station product shows a hint that the destination must be a station.
        assertEquals(View.VISIBLE, ContentLocationBinding.bind(screen.sheet).stationHint.visibility)

        screen.search("alex").rows().getValue("Alexanderplatz").container.performClick()
        settle()
        assertEquals("Please pick a station as your destination.", snackbarText())
        // With nothing typed, the search must offer exactly the product's two stations.
        val stations = screen.search("").rows()
        assertEquals(setOf("Rotes Rathaus", "Schlesisches Tor"), stations.keys)
        stations.getValue("Schlesisches Tor").container.performClick()
        settle()
        screen.settleUntilOptions()
        assertEquals("Who travels?", ContentOptionsBinding.bind(screen.sheet).titleText.text.toString())
    }

    @Test
    fun theLocationPermissionRefusedThenGrantedCentresTheMapOnTheDevice() {
        val screen = start()
        // Taps the location button, accepts the rationale, then answers the system request the app
        // made, with result for every permission asked.
        fun answerThePermission(result: Int) {
            screen.binding.myLocationButton.performClick()
            settle()
            (topScreen() as PermissionRationaleFragment).binding.okButton.performClick()
            // The system answers the request as Android hands its answers to the activity.
            val request = shadowOf(activity).lastRequestedPermission
            // Granting comes before the answer is dispatched, so a check the app makes on
            // receiving it finds the permission held.
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
            // Each requested permission gets the same result, one entry per name, in the extras an
            // activity result for a permission request carries.
            val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer)
            settle()
        }
        answerThePermission(PackageManager.PERMISSION_DENIED)
        // Refused, the flow goes on without the device's location.
        assertTrue(topScreen() is RideCreationFragment)
        ContentTimeBinding.bind(screen.sheet).nowButton.performClick()
        screen.settleUntilTitle("Where from?")

        answerThePermission(PackageManager.PERMISSION_GRANTED)
        assertTrue(topScreen() is RideCreationFragment)
        // The device's fix is set before the button is tapped again, so the map has a position to
        // centre on.
        val device = android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5163; longitude = 13.3777 }
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(device)
        settle()
        screen.binding.myLocationButton.performClick()
        settle()
        lateinit var map: GoogleMap
        // getMapAsync hands the map over through a callback, so the camera is read only after
        // settling.
        screen.binding.mapView.getMapAsync { map = it }
        settle()
        assertEquals(LatLng(52.5163, 13.3777), map.cameraPosition.target)
    }

    @Test
    fun anotherProductPickedInTheDrawerStartsTheFlowAgain() {
        val screen = start()
        screen.originFromTheMap()
        activity.drawerRepository.open()
        settle()
        activity.binding.navigationView.binding.navDrawerHeader.navigationHeaderProductPicker.root.performClick()
        settle()
        val picker = ShadowDialog.getLatestDialog()
        (textViews(picker.window!!.decorView).single { it.text == "Night bus" }.parent.parent as View).performClick()
        // Picking a product sends the flow back to its first step, the time choice, which is
        // recognised by the now button appearing in the sheet.
        repeat(10) { if (screen.sheet.findViewById<View>(R.id.nowButton) == null) settle() }
        // The sheet's first text is the time step's question.
        assertEquals("When do you want to ride?", textViews(screen.sheet).first().text.toString())
    }

    /** Settles until [done]: the server's checks and the ride's progress take their time. */
    private fun settleUntil(done: () -> Boolean) = repeat(40) { if (!done()) settle() }

    /** Now, from Alexanderplatz to Hauptbahnhof on the map: the options step. */
    private fun RideCreationFragment.toOptions() {
        originFromTheMap()
        nextPlaceIs("Hauptbahnhof")
        dragMap(-200f)
        ContentLocationBinding.bind(sheet).confirmButton.performClick()
        // The options step is recognised by its next button rather than its title, and the wait
        // allows up to forty settles.
        settleUntil { sheet.findViewById<View>(R.id.nextButton) != null }
    }

    private fun RideCreationFragment.options() = ContentOptionsBinding.bind(sheet)

    /** Opens the passengers screen, lets [change] act on it and takes its passengers. */
    private fun RideCreationFragment.changePassengers(change: PassengerOptionsFragment.() -> Unit) {
        options().passengersButton.performClick()
        settle()
        (topScreen() as PassengerOptionsFragment).apply(change).binding.doneButton.performClick()
        settle()
    }

    private fun PassengerOptionsFragment.addChild() {
        binding.addButton.performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A new passenger becomes a child when the dialog's child button is checked before
        // confirming.
        dialog.findViewById<RadioButton>(R.id.childButton)!!.isChecked = true
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** The booking sheet's node that shows [text], once the offer can be booked. */
    private fun RideCreationFragment.bookingNode(text: String): SemanticsNode? =
        sheet.takeIf { it.findViewById<View>(R.id.bookingNewItinerary) != null && !it.findViewById<View>(R.id.progressView).isShown }
            ?.let { composeNodes(it).firstOrNull { node -> node.texts().any { t -> text in t } } }

    /**
     * Invokes the node's click action directly. This throws if the node has no click action or its
     * action is null.
     */
    private fun SemanticsNode.click() = config[SemanticsActions.OnClick].action!!.invoke()

    /**
     * Saves the named product as the selected one. single fails unless exactly one server product
     * has that name.
     */
    private fun pick(product: String) = ProductPickerComponent.getInstance().saveSelectedProductAction()(server.products.single { it.name == product })

    /**
     * The card several tests give the server as a payment method. The booking sheet is expected to
     * show its summary.
     */
    private val card = ApiPaymentMethod("pm-1", ApiPaymentMethodType.STRIPE, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.CREDIT_CARD, "Visa •••• 4242", "2030-12-31"))

    @Test
    fun twoPassengersAreOfferedConnectionsAndBookOneWithServiceCredits() {
        pick("Connect")
        val screen = start {
            server.addPaymentMethod(it, card)
            server.addPaymentMethod(it, ApiPaymentMethod(null, ApiPaymentMethodType.SERVICE_CREDITS, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.SERVICE_CREDITS)))
            // A promo code worth 5000 cents is registered on the server and redeemed as this user
            // before the app starts.
            server.promoCodes["RIDES50"] = ApiMoney(5000, "EUR")
            BaseComponent.instance.iokiService().redeemPromoCode(ApiPromoCodeRequest("RIDES50")).blockingGet()
        }
        screen.toOptions()
        // The product takes public transport tickets: the reminder asks, once.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        screen.changePassengers {
            addChild()
            // Empty texts are filtered out, leaving only the passenger type labels in order.
            assertEquals(listOf("Adult", "Child"), textViews(binding.passengersContainer).map { it.text.toString() }.filter { it.isNotEmpty() })
        }
        // The latest dialog is kept, to show further down that reaching the options again opens no
        // new reminder.
        val lastDialog = ShadowDialog.getLatestDialog()
        assertEquals("2 passengers", screen.options().passengersButton.text.toString())
        screen.binding.backButton.performClick()
        settle()
        ContentLocationBinding.bind(screen.sheet).confirmButton.performClick()
        settleUntil { screen.sheet.findViewById<View>(R.id.nextButton) != null }
        assertSame(lastDialog, ShadowDialog.getLatestDialog())

        screen.options().nextButton.performClick()
        // Waits up to forty settles for the three connections to fill the container.
        settleUntil { screen.sheet.findViewById<LinearLayout>(R.id.offersContainer)?.childCount == 3 }
        val offers = ContentOffersBinding.bind(screen.sheet)
        assertEquals("3 connections", offers.titleText.text.toString())
        // The shuttle to the transfer stop, then the bus.
        offers.offersContainer.getChildAt(1).performClick()
        settleUntil { screen.bookingNode("Visa •••• 4242") != null }
        // Tapping the shown payment method opens the list of methods to choose from.
        screen.bookingNode("Visa •••• 4242")!!.click()
        settle()
        val methods = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 of the methods list is expected to be service credits, which the next wait
        // checks in the sheet.
        methods.listView.performItemClick(null, 1, 1)
        settleUntil { screen.bookingNode("Service credits") != null }
        screen.bookingNode("Book")!!.click()
        // Booking moves to the ride status screen, whose text starts with Booked once the server
        // confirms.
        settleUntil { (topScreen() as? RideStatusFragment)?.binding?.statusTextView?.text?.startsWith("Booked") == true }
        assertEquals("Booked. A vehicle will come to pick you up.", (topScreen() as RideStatusFragment).binding.statusTextView.text.toString())
        // The extra settles let later server answers arrive before the fragment count is checked.
        repeat(4) { settle() }
        // The status took the flow's place, and the server's later answers open it no more.
        assertEquals(1, activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.size)
    }

    @Test
    fun aCardPaymentTheProviderDeclinesIsRefusedAndTheOfferStays() {
        val screen = start { server.addPaymentMethod(it, card) }
        screen.toOptions()
        screen.options().nextButton.performClick()
        // The offer here becomes bookable without a connections list, and the card is the only
        // payment method on the server.
        settleUntil { screen.bookingNode("Book") != null }
        screen.bookingNode("Book")!!.click()
        settleUntil { snackbarText() != null }
        assertEquals("The payment was declined.", snackbarText())
        // After the snackbar the sheet must return to a bookable offer rather than leave the flow.
        settleUntil { screen.bookingNode("Book") != null }
        assertTrue(screen.bookingNode("Book") != null)
    }

    @Test
    fun leavingTheOffersCancelsTheOfferedRide() {
        pick("Connect")
        val screen = start()
        screen.toOptions()
        screen.options().nextButton.performClick()
        settleUntil { screen.sheet.findViewById<LinearLayout>(R.id.offersContainer)?.childCount == 3 }
        screen.binding.backButton.performClick()
        settleUntil { screen.sheet.findViewById<View>(R.id.nextButton) != null }
        // The first page of finished rides must hold exactly the offered ride, now cancelled.
        val rides = BaseComponent.instance.iokiService().getRides(1, ApiRideFilterType.FINISHED).blockingGet() as Result.Success
        assertEquals(listOf("cancelled"), rides.data.map { it.state })
    }

    @Test
    fun aRideThatCostsNothingCanBeBookedOnTheServersFirstAnswer() {
        val screen = start()
        screen.toOptions()
        // An infant alone travels free.
        screen.changePassengers {
            // The first passenger row is turned into an infant, so the ride costs nothing.
            binding.passengersContainer.getChildAt(0).performClick()
            settle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<RadioButton>(R.id.infantButton)!!.isChecked = true
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            settle()
        }
        // The clock that times the app's looks at the ride stands still: it looks once only.
        val clock = TestScheduler()
        // Every use of the computation scheduler now goes to a virtual clock that moves only when
        // told. Nothing moves it, so triggerActions runs only the tasks due now, and a delayed
        // repeat look at the ride never fires.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            screen.options().nextButton.performClick()
            settleUntil { clock.triggerActions(); screen.bookingNode("Book") != null }
        } finally {
            // The handler is reset even when the wait throws, so later code gets the real
            // scheduler back.
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
        // The id pattern allows no slash and must be followed by a space, so only requests for the
        // ride itself count, not requests for paths below it.
        assertEquals(1, server.requestLog.count { Regex("GET /passenger/rides/ride-[^/]+ ").containsMatchIn(it) })
        assertTrue(screen.bookingNode("Book") != null)
    }

    @Test
    fun aRideTheServerCancelsShowsWhyAndWherePublicTransportGoes() {
        // A fleet of zero vehicles for product-1 makes the server cancel the ride. The finally
        // block clears the map even when an assertion fails.
        server.fleets["product-1"] = 0
        try {
            val screen = start()
            screen.toOptions()
            screen.options().nextButton.performClick()
            settleUntil { topScreen() is CancellationPrimingFragment }
            val note = (topScreen() as CancellationPrimingFragment).binding
            assertEquals("No vehicle is free for this ride. Public transport can take you there.", note.messageView.text.toString())
            assertTrue(note.openAppButton.isShown)
        } finally {
            server.fleets.clear()
        }
    }

    @Test
    fun aRideRefusedForAFailedPaymentOpensTheFailedPaymentPrimer() {
        val screen = start {
            server.addPaymentMethod(it, card)
            val service = BaseComponent.instance.iokiService()
            val ride = (service.createRide(ApiRideRequest("product-1", ApiLocation(52.52, 13.40), ApiLocation(52.50, 13.45))).blockingGet() as Result.Success).data
            val offer = (service.getRide(ride.id).blockingGet() as Result.Success).data
            // Billing accepts only around this booking, so completing the ride leaves it unpaid
            // and the next ride request is refused for it.
            server.billing.paid = true
            service.bookRide(offer.id, ApiBookingRequest(offer.version, card)).blockingGet()
            server.billing.paid = false
            server.completeRide(offer.id)
        }
        screen.toOptions()
        screen.options().nextButton.performClick()
        settleUntil { topScreen() is FailedPaymentPrimingFragment }
        assertTrue(topScreen() is FailedPaymentPrimingFragment)
    }

    @Test
    fun aRideTheServerRefusesShowsItsMessageAndCanBeAskedForAgain() {
        val screen = start { server.addPaymentMethod(it, ApiPaymentMethod(null, ApiPaymentMethodType.CASH, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.CASH))) }
        screen.toOptions()
        // Four children plus the adult make five passengers, one more than the server's limit of
        // four.
        screen.changePassengers { repeat(4) { addChild() } }
        screen.options().nextButton.performClick()
        settleUntil { snackbarText() != null }
        assertEquals("Up to 4 passengers fit in a vehicle.", snackbarText())

        // Row 4 is the fifth passenger, the last child added, and deleting it leaves four
        // passengers.
        screen.changePassengers { binding.passengersContainer.getChildAt(4).findViewById<View>(R.id.deleteButton).performClick() }
        screen.options().nextButton.performClick()
        settleUntil { screen.bookingNode("4 passengers") != null }
        assertTrue(screen.bookingNode("4 passengers") != null)
    }
}
