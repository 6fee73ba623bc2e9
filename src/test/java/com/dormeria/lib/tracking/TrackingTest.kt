/*
 * Checks the Firebase tracking destination and FirebaseEventValidator against Firebase Analytics
 * under Robolectric, reading back the logged events and user properties. The destination passes
 * each event or user property through the validator and forwards only what it accepts. The first
 * test shows this with two valid events, one event whose name has a space, and a user property.
 * The second test fixes the validator's limits on name lengths, parameter count, reserved prefixes
 * and allowed characters.
 */
package com.dormeria.lib.tracking

import androidx.test.core.app.ApplicationProvider
import com.dormeria.lib.tracking.destination.FirebaseEventValidator
import com.dormeria.lib.tracking.destination.FirebaseTrackingDestination
import com.dormeria.lib.tracking.event.AnalyticsRegularEvent
import com.dormeria.lib.tracking.event.Event
import com.dormeria.lib.tracking.event.Rating
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.userproperty.AnalyticsUserProperty
import com.dormeria.lib.tracking.userproperty.UIStyle
import com.dormeria.lib.tracking.userproperty.UserProperty
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingTest {

    private val validator = FirebaseEventValidator()

    @Test
    fun firebaseDestinationSendsValidEventsAndDropsInvalidOnes() {
        val analytics = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext())
        // The analytics instance is shared between tests, so its record of events is cleared
        // before sending.
        analytics.loggedEvents.clear()
        val destination = FirebaseTrackingDestination(analytics, validator)

        // Rating.DriverTap(4) becomes an event named with an A_ prefix and the count 4 inside the
        // name, and its ride parameter passes through unchanged.
        destination.track(Event(Rating.DriverTap(4), mapOf("ride" to "r1")))
        // Screen events go out as Firebase's screen_view event, with the screen's name in the
        // screen_name parameter.
        destination.track(Event(Screen.StartState))
        // A space is not allowed in an event name, so this event is dropped and is missing from
        // the list checked below.
        destination.track(Event(AnalyticsRegularEvent("bad name")))
        // A user property is set as a property, not logged as an event: UIStyle.Dark ends up as
        // ui_style = dark_theme.
        destination.track(UserProperty(UIStyle.Dark))

        assertEquals(listOf("A_rating_driver_4_icon_tap", FirebaseAnalytics.Event.SCREEN_VIEW), analytics.loggedEvents.map { it.first })
        assertEquals("r1", analytics.loggedEvents[0].second!!.getString("ride"))
        assertEquals("startState", analytics.loggedEvents[1].second!!.getString(FirebaseAnalytics.Param.SCREEN_NAME))
        assertEquals("dark_theme", analytics.userProperties["ui_style"])
    }

    @Test
    fun validatorRefusesLongReservedAndBadNames() {
        // The name is checked with its A_ prefix: 38 letters plus the prefix make 40 characters,
        // the Firebase limit for event names, while 39 make 41 and fail.
        assertTrue(validator.validate(Event(AnalyticsRegularEvent("a".repeat(38)))))
        assertFalse(validator.validate(Event(AnalyticsRegularEvent("a".repeat(39)))))
        // Up to 25 parameters pass and 26 fail, the Firebase limit per event.
        assertTrue(validator.validate(Event(Screen.StartState, (1..25).associate { "k$it" to it })))
        assertFalse(validator.validate(Event(Screen.StartState, (1..26).associate { "k$it" to it })))
        // A screen name with the reserved google_ prefix is refused, and so is one that begins
        // with a digit.
        assertFalse(validator.validate(Event(object : com.dormeria.lib.tracking.event.AnalyticsScreenEvent("google_map") {})))
        assertFalse(validator.validate(Event(object : com.dormeria.lib.tracking.event.AnalyticsScreenEvent("1screen") {})))
        // User property names may have at most 24 characters and values at most 36, so 25 and 37
        // fail. The ga_ prefix is reserved, and a value with a space is refused too.
        assertFalse(validator.validate(UserProperty(AnalyticsUserProperty("a".repeat(25), "v"))))
        assertFalse(validator.validate(UserProperty(AnalyticsUserProperty("style", "a".repeat(37)))))
        assertFalse(validator.validate(UserProperty(AnalyticsUserProperty("ga_style", "v"))))
        assertFalse(validator.validate(UserProperty(AnalyticsUserProperty("style", "dark theme"))))
    }
}
