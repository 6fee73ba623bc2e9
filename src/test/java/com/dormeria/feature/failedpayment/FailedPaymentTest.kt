/*
 * Drives the failed-payment workflow end to end against the server. Two card rides are booked
 * while billing accepts, then completed while it refuses, which leaves both unpaid. The main
 * activity then starts the failed-payment workflow, and its primer must total both fares.
 * Resolving moves to the bookings screen's third tab, which lists the two rides. Paying one again,
 * with billing accepting once more, must leave one row.
 */
package com.dormeria.feature.failedpayment

import androidx.appcompat.app.AlertDialog
import com.dormeria.BaseComponent
import com.dormeria.WithStandInServer
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentMethodType
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.api.service.Result
import com.dormeria.feature.failedpayment.list.OutstandingPaymentsFragment
import com.dormeria.feature.failedpayment.primer.FailedPaymentPrimingFragment
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.ui.screens.bookings.BookingsFragment
import com.dormeria.ui.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FailedPaymentTest : WithStandInServer() {

    @Test
    fun thePrimerTotalsTwoFailedPaymentsAndResolvingListsThoseRidesToPayAgain() {
        val auth = server.createUser()
        val card = ApiPaymentMethod("pm-1", ApiPaymentMethodType.STRIPE, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.CREDIT_CARD, "Visa •••• 4242", "2030-12-31"))
        server.addPaymentMethod(auth, card)
        val service = BaseComponent.instance.run {
            // The auth is stored before the service is fetched, so the ride calls below run as
            // this user.
            userAuthRepository().setUserAuth(auth)
            iokiService()
        }
        // Two rides booked by card, which the billing stand-in lets through then, and leaves unpaid when they end.
        server.billing.paid = true
        val rides = listOf(ApiLocation(52.50, 13.45), ApiLocation(52.48, 13.30)).map { destination ->
            val ride = (service.createRide(ApiRideRequest("product-1", ApiLocation(52.52, 13.40), destination)).blockingGet() as Result.Success).data
            // The ride is read back to get the offer with its version and fare, and the booking
            // request must name that version.
            val offer = (service.getRide(ride.id).blockingGet() as Result.Success).data
            service.bookRide(offer.id, ApiBookingRequest(offer.version, card)).blockingGet()
            offer
        }
        // Billing refuses from here on, so completing the rides leaves both unpaid.
        server.billing.paid = false
        rides.forEach { server.completeRide(it.id) }

        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.navigator.startWorkflow(Destination.Payment.FailedPayment)
        settle()
        val primer = topScreen() as FailedPaymentPrimingFragment
        // The title sums the booking prices in cents and shows euros with two decimals: fares of
        // 900 and 1200 cents would read €21.00.
        assertEquals("Outstanding payments: €%.2f".format(rides.sumOf { it.fare!!.bookingPrice.amount } / 100.0), primer.binding.failedPaymentTitle.text.toString())

        primer.binding.failedPaymentResolve.performClick()
        settle()
        val bookings = topScreen() as BookingsFragment
        assertEquals(2, bookings.binding.tabLayout.selectedTabPosition)
        // The outstanding list sits in the tab's child fragment tagged f2, the same index as the
        // selected tab.
        val rows = (bookings.childFragmentManager.findFragmentByTag("f2") as OutstandingPaymentsFragment).binding.rides
        assertEquals(2, rows.childCount)

        // Billing accepts again before the row is tapped, so the repeat payment confirmed in the
        // dialog succeeds and its row leaves the list.
        server.billing.paid = true
        rows.getChildAt(0).performClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(1, rows.childCount)
    }
}
