package com.dormeria.ui.screens.ride

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.WithStandInServer
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.Result
import com.dormeria.databinding.ItemBookedRideBinding
import com.dormeria.plugins.authorization.UserAuth
import com.dormeria.ui.screens.bookings.BookingsFragment
import com.dormeria.ui.screens.ride.status.RideStatusFragment
import com.dormeria.ui.widgets.NavigationViewItemId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RideStatusTest : WithStandInServer() {

    private lateinit var user: UserAuth

    /** Books a Shuttle ride as a new user. */
    private fun bookRide(): ApiRideResponse {
        user = server.createUser()
        val service = BaseComponent.instance.run {
            userAuthRepository().setUserAuth(user)
            iokiService()
        }
        val offer = (service.createRide(ApiRideRequest("product-1", ApiLocation(52.52, 13.40, locationName = "Alexanderplatz"), ApiLocation(52.50, 13.45, locationName = "Ostkreuz"))).blockingGet() as Result.Success).data
        return (service.bookRide(offer.id, ApiBookingRequest(offer.version)).blockingGet() as Result.Success).data
    }

    /** Taps the first active ride in the booked rides list. */
    private fun openStatus(): RideStatusFragment {
        val bookings = openFromDrawer(NavigationViewItemId.BOOKED_RIDES) as BookingsFragment
        val list = bookings.childFragmentManager.findFragmentByTag("f0")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        ItemBookedRideBinding.bind(list.getChildAt(0)).root.performClick()
        settle()
        return topScreen() as RideStatusFragment
    }

    private fun RideStatusFragment.settleUntilStatus(status: String): RideStatusFragment {
        repeat(20) { if (binding.statusTextView.text.toString() != status) settle() }
        assertEquals(status, binding.statusTextView.text.toString())
        return this
    }

    private fun View.shownText() = if (visibility == View.VISIBLE) (this as android.widget.TextView).text.toString() else null

    @Test
    fun aBookedRidesStatusFillsInAsTheServerMovesItOnWithItsVehicleAndDriver() {
        val ride = bookRide()
        val screen = openStatus().settleUntilStatus("Booked. A vehicle will come to pick you up.")
        with(screen.binding) {
            assertEquals("Verification code: ${ride.booking!!.verificationCode}", verificationCodeTextView.shownText())
            assertEquals(true, pickupTextView.shownText()!!.startsWith("Alexanderplatz\n"))
            assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(cancelButton, rateButton, callDriverButton).map { it.visibility })
            assertEquals(null, vehicleNameTextView.shownText())
        }

        server.moveRideOn(ride.id)
        screen.settleUntilStatus("Your vehicle is on its way to the pickup.")
        with(screen.binding) {
            assertEquals(
                listOf("Volkswagen ID. Buzz", "Shuttle 7", "B-DR 1234", "Electric", "Dormeria Mobility GmbH", "Sam Driver"),
                listOf(vehicleNameTextView, nicknameTextView, licensePlateTextView, fuelTypeTextView, operatorTextView, driverNameTextView).map { it.shownText() },
            )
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
}
