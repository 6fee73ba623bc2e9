package com.dormeria.feature.ride.creation

import android.location.Address
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.WithStandInServer
import com.dormeria.feature.ride.creation.databinding.ContentLocationBinding
import com.dormeria.feature.ride.creation.databinding.ContentPrebookingTimeBinding
import com.dormeria.feature.ride.creation.databinding.ContentTimeBinding
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.ui.screens.main.MainActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RideCreationTest : WithStandInServer() {

    private fun start(): RideCreationFragment {
        BaseComponent.instance.userAuthRepository().setUserAuth(server.createUser())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        return topScreen() as RideCreationFragment
    }

    private val RideCreationFragment.sheet: View get() = binding.bottomSheet.getChildAt(0)

    /** The server's checks take half a second at least: settles until the sheet shows [title]. */
    private fun RideCreationFragment.settleUntilTitle(title: String) {
        repeat(10) { if (binding.bottomSheet.getChildAt(0)?.findViewById<TextView>(R.id.titleText)?.text?.toString() != title) settle() }
    }

    /** Robolectric's geocoder names the next place the map rests on. */
    private fun nextPlaceIs(name: String) =
        shadowOf(BaseComponent.instance.geocoder()).setFromLocation(listOf(Address(Locale.GERMANY).apply { featureName = name }))

    /** A finger drags the map [dx] pixels to the right and lifts. */
    private fun RideCreationFragment.dragMap(dx: Float) {
        val map = binding.mapView
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f + dx, MotionEvent.ACTION_UP to 300f + dx).forEach { (action, x) ->
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 300f, 0))
        }
        settle()
    }

    private fun snackbarText() = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun nowThenOriginAndDestinationFromTheMapLeadToTheOptions() {
        val screen = start()
        ContentTimeBinding.bind(screen.sheet).nowButton.performClick()
        screen.settleUntilTitle("Where from?")

        nextPlaceIs("Alexanderplatz")
        screen.dragMap(40f)
        val origin = ContentLocationBinding.bind(screen.sheet)
        assertEquals("Where from?" to "Alexanderplatz", origin.titleText.text.toString() to origin.locationText.text.toString())
        origin.confirmButton.performClick()
        screen.settleUntilTitle("Where to?")

        // The destination starts where the origin is, which the server refuses as too close.
        ContentLocationBinding.bind(screen.sheet).confirmButton.performClick()
        repeat(10) { if (snackbarText() == null) settle() }
        assertEquals("Origin and destination are too close to each other.", snackbarText())

        nextPlaceIs("Hauptbahnhof")
        screen.dragMap(-200f)
        val destination = ContentLocationBinding.bind(screen.sheet)
        assertEquals("Where to?" to "Hauptbahnhof", destination.titleText.text.toString() to destination.locationText.text.toString())
        destination.confirmButton.performClick()
        repeat(10) { if (screen.binding.bottomSheet.childCount > 0) settle() }
        assertEquals(0, screen.binding.bottomSheet.childCount)
    }

    @Test
    fun aTimeAheadMustLieWithinTheProductsWindow() {
        val screen = start()
        ContentTimeBinding.bind(screen.sheet).laterButton.performClick()
        settle()
        val picker = ContentPrebookingTimeBinding.bind(screen.sheet)
        // The time offered first, but yesterday: in the past.
        picker.previousDayButton.performClick()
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
}
