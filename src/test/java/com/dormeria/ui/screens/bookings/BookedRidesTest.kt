package com.dormeria.ui.screens.bookings

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.BaseComponent
import com.dormeria.WithStandInServer
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.api.service.Result
import com.dormeria.databinding.ItemBookedRideBinding
import com.dormeria.ui.navigation.PlaceholderFragment
import com.dormeria.ui.screens.bookings.list.BookingListFragment
import com.dormeria.ui.screens.main.MainActivity
import com.dormeria.ui.widgets.NavigationViewItemId
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookedRidesTest : WithStandInServer() {

    private lateinit var activity: MainActivity

    private fun settle() = repeat(20) {
        ShadowLooper.idleMainLooper(100, MILLISECONDS)
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        Thread.sleep(25)
    }

    private fun topScreen() = activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.lastOrNull()

    @Test
    fun aBookedRideIsListedAsActiveAndOpensItsStatus() {
        BaseComponent.instance.userAuthRepository().setUserAuth(server.createUser())
        val service = BaseComponent.instance.iokiService()
        val offer = (service.createRide(ApiRideRequest("product-1", ApiLocation(52.52, 13.40), ApiLocation(52.50, 13.45))).blockingGet() as Result.Success).data
        service.bookRide(offer.id, ApiBookingRequest(offer.version)).blockingGet()

        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.drawerRepository.open()
        settle()
        activity.binding.navigationView.binding.itemsContainer.findViewWithTag<View>(NavigationViewItemId.BOOKED_RIDES).performClick()
        settle()

        val bookings = topScreen() as BookingsFragment
        val active = bookings.childFragmentManager.findFragmentByTag("f0") as BookingListFragment
        val list = active.requireView().findViewById<RecyclerView>(com.dormeria.R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        val row = ItemBookedRideBinding.bind(list.getChildAt(0))
        assertEquals("Shuttle · booked", row.title.text.toString())
        // The booked ride is the user's current ride, so it offers no rebooking.
        assertEquals(View.GONE, row.moreButton.visibility)

        row.root.performClick()
        settle()
        assertEquals("Your ride", (topScreen() as PlaceholderFragment).title.resolve(activity))
    }
}
