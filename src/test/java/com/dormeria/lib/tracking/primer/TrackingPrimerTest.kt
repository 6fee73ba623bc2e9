/*
 * Tests the tracking consent flow. A user whose tracking choice is still unset sees
 * TrackingPrimerFragment on start. The choice, made with a button, the back key or the privacy
 * settings switch, is saved as the user's tracking flag on the server. Events are then checked in
 * two places: in the Firebase record when tracking is on, and in the captured log when it is off
 * or an event is invalid. The log list attaches its own Logger destination as each test instance
 * is built, so it sees every line the app writes during the test.
 */
package com.dormeria.lib.tracking.primer

import android.widget.Button
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import com.dormeria.BaseComponent
import com.dormeria.WithStandInServer
import com.dormeria.feature.user.privacy.UserPrivacyFragment
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.tracking.event.AnalyticsRegularEvent
import com.dormeria.lib.tracking.event.MenuDrawer
import com.dormeria.lib.tracking.track
import com.dormeria.plugins.authorization.UserAuth
import com.dormeria.ui.screens.main.MainActivity
import com.dormeria.ui.widgets.NavigationViewItemId
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrackingPrimerTest : WithStandInServer() {

    /**
     * Cleared as each test instance is created, since the Firebase instance outlives single tests.
     */
    private val analytics = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext()).apply { loggedEvents.clear() }

    /** What the app logs: its debug and error lines. */
    private val log = mutableListOf<String>().also { lines ->
        Logger.deliverTo(object : Logger.Destination {
            // Accepts every severity, so nothing is filtered out before it reaches the list. Only
            // debug and error messages are kept, and a null error message is stored as an empty
            // string.
            override fun isLoggable(severity: Severity) = true
            override fun logDebug(tag: String, message: String) { lines += message }
            override fun logInfo(tag: String, message: String) = Unit
            override fun logWarn(tag: String, message: String?, throwable: Throwable?) = Unit
            override fun logError(tag: String, message: String?, throwable: Throwable?) { lines += message.orEmpty() }
            override fun onAttach() = Unit
            override fun onDetach() = Unit
        })
    }

    private fun signInAndStart(tracking: Boolean?): UserAuth {
        // tracking = null creates a user who has not chosen yet, which is what brings up the
        // primer.
        val auth = server.createUser(tracking = tracking)
        BaseComponent.instance.userAuthRepository().setUserAuth(auth)
        start()
        return auth
    }

    private fun start() {
        // setup() takes the activity through create, start and resume; calling start() again later
        // builds a fresh activity.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    private fun primer() = topScreen() as TrackingPrimerFragment

    /** The primer finished its workflow; with no screen beneath it yet, that ends the activity. */
    private fun assertPrimerLeft() = assertTrue(activity.isFinishing || topScreen() !is TrackingPrimerFragment)

    @Test
    fun aNewUserIsAskedOnceAndADenialOnlyLogsEvents() {
        val auth = signInAndStart(tracking = null)
        primer().binding.denyButton.performClick()
        settle()

        // The deny click must have saved false, not left the flag unset.
        assertEquals(false, server.user(auth)!!.tracking)
        assertPrimerLeft()
        track(MenuDrawer.Legal.TosCtaTap)
        // With tracking off, an event is only written as a debug line with a Not Tracking prefix
        // and its A_ name, and Firebase receives nothing.
        assertTrue("Not Tracking: A_menu_legal_tos_cta_tap" in log)
        assertEquals(emptyList<Any>(), analytics.loggedEvents)

        // A second start loads the saved choice, so the primer must not appear again.
        start()
        assertFalse(topScreen() is TrackingPrimerFragment)
    }

    @Test
    fun grantingInThePrivacySettingsSendsValidEventsToFirebase() {
        val auth = server.createUser()
        BaseComponent.instance.userAuthRepository().setUserAuth(auth)
        val account = openFromDrawer(NavigationViewItemId.ACCOUNT)!!.requireView()
        // The account screen uses Compose, so the node with the Privacy settings text and a click
        // action has its action invoked directly.
        composeNodes(account).first { "Privacy settings" in it.texts() && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
        (topScreen() as UserPrivacyFragment).binding.trackingSectionContainer.trackingSwitch.performClick()
        settle()

        assertEquals(true, server.user(auth)!!.tracking)
        track(MenuDrawer.Legal.TosCtaTap)
        // The space makes the validator reject this name, so instead of a Firebase event an error
        // line appears that begins with the validator's message.
        track(AnalyticsRegularEvent("bad name"))
        assertTrue(analytics.loggedEvents.any { it.first == "A_menu_legal_tos_cta_tap" })
        assertTrue(analytics.loggedEvents.none { it.first == "A_bad name" })
        assertTrue(log.any { it.startsWith("Event name [A_bad name] may only include") })
    }

    @Test
    fun aChoiceTheServerFailedToSaveIsRetried() {
        val auth = signInAndStart(tracking = null)
        // Only the next user change fails, so the grant is rejected once and the retry succeeds.
        server.failingUserChanges = 1
        primer().binding.grantButton.performClick()
        settle()

        assertNull(server.user(auth)!!.tracking)
        // Retry is Material's snackbar action button, found in the activity's window.
        val retry = activity.window.decorView.findViewById<Button>(com.google.android.material.R.id.snackbar_action)
        assertEquals("Retry", retry.text.toString())
        retry.performClick()
        settle()

        assertEquals(true, server.user(auth)!!.tracking)
        assertPrimerLeft()
        track(MenuDrawer.Legal.TosCtaTap)
        assertTrue(analytics.loggedEvents.any { it.first == "A_menu_legal_tos_cta_tap" })
    }

    @Test
    fun backDenies() {
        val auth = signInAndStart(tracking = null)
        primer()
        // Pressing back on the primer counts as a denial and saves false.
        activity.onBackPressed()
        settle()

        assertEquals(false, server.user(auth)!!.tracking)
    }
}
