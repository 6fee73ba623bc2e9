/*
 * Runs `MainActivity` end to end against the `server` from `WithStandInServer`. It covers the
 * drawer header and items, the product picker, logout, startup notices driven by bootstrap data
 * and announcements, and a session the server revokes. `launch` signs in a newly created user,
 * builds and sets up the activity, stores it in the inherited `activity` and waits for queued
 * work. Tests that change server state put it back in a `finally` block so later tests start from
 * the defaults.
 */
package com.dormeria.ui.screens.main

import com.dormeria.WithStandInServer
import android.app.AlertDialog
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dormeria.BaseComponent
import com.dormeria.api.models.ApiAnnouncement
import com.dormeria.api.models.ApiBootstrap
import com.dormeria.feature.help.legal.LegalFragment
import com.dormeria.ui.navigation.PlaceholderFragment
import com.dormeria.ui.widgets.NavigationViewItemId
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : WithStandInServer() {

    /**
     * Kept so a test can drive the activity lifecycle later, as the session test does with pause
     * and resume.
     */
    private lateinit var controller: ActivityController<MainActivity>

    private fun launch(): MainActivity {
        // Auth is set before the activity is built, so the activity starts signed in.
        BaseComponent.instance.userAuthRepository().setUserAuth(server.createUser())
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // `settle()` lets the startup work finish before any test looks at the views.
        return activity.also { settle() }
    }

    /**
     * Items are found by a view tag equal to their id inside the drawer's item container.
     */
    private fun MainActivity.item(id: NavigationViewItemId) = binding.navigationView.binding.itemsContainer.findViewWithTag<View>(id)

    @Test
    fun drawerShowsTheUserAndProductAndEachItemOpensItsScreen() {
        // Accessibility is switched on before launch. The link-underline check below depends on
        // it.
        shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(AccessibilityManager::class.java)).setEnabled(true)
        launch()
        val header = activity.binding.navigationView.binding.navDrawerHeader
        assertEquals("Alex" to "Rider", header.firstName.text.toString() to header.lastName.text.toString())
        assertEquals("Shuttle", header.navigationHeaderProductPicker.productName.text.toString())
        assertEquals("Version 3.26.0", activity.binding.navigationView.binding.versionTextView.text.toString())
        assertEquals(View.GONE, activity.binding.navigationView.binding.environmentTextView.visibility)

        // The drawer is reopened on every pass because tapping an item closes it, as the
        // assertions show.
        for ((id, title) in listOf(NavigationViewItemId.PAYMENT to "PaymentsFragment", NavigationViewItemId.SUPPORT to "SupportFragment")) {
            activity.drawerRepository.open()
            settle()
            assertTrue(activity.binding.drawerLayout.isDrawerVisible(GravityCompat.START))
            activity.item(id).performClick()
            settle()
            assertFalse(activity.binding.drawerLayout.isDrawerVisible(GravityCompat.START))
            // Uses the placeholder's resolved title when the top screen is a
            // `PlaceholderFragment`, otherwise the screen's class name.
            assertEquals(title, (topScreen() as? PlaceholderFragment)?.title?.resolve(activity) ?: topScreen()?.javaClass?.simpleName)
        }

        // With accessibility on, the links are underlined and keep the text's other paint flags.
        val links = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // Masking with `links` compares only these two flags, so any other paint flags on the text
        // are allowed.
        assertEquals(links, activity.binding.navigationView.binding.legalTextView.paintFlags and links)
        activity.binding.navigationView.binding.legalTextView.performClick()
        settle()
        assertTrue(topScreen() is LegalFragment)
        activity.binding.navigationView.binding.imprintTextView.performClick()
        settle()
        // The imprint link starts an outside activity. Only the data URI of that intent is
        // checked.
        assertEquals("https://dormeria.invalid/imprint", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun pickingAnotherProductSavesItAndSaysSo() {
        launch()
        activity.binding.navigationView.binding.navDrawerHeader.navigationHeaderProductPicker.root.performClick()
        settle()
        // The picker's list is the first child of the dialog's custom panel. It is measured and
        // laid out by hand so view holders exist, and position 1 is the second product.
        val list = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(androidx.appcompat.R.id.custom).getChildAt(0) as RecyclerView
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle()

        assertEquals("You are now booking rides in Night bus.", ShadowToast.getTextOfLatestToast())
        assertEquals("Night bus", activity.binding.navigationView.binding.navDrawerHeader.navigationHeaderProductPicker.productName.text.toString())
    }

    @Test
    fun logoutAsksAndSignsTheUserOut() {
        launch()
        activity.binding.navigationView.binding.logoutButton.performClick()
        settle()
        (ShadowDialog.getLatestDialog() as AppCompatAlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()

        // A null auth value means the user is signed out.
        assertNull(BaseComponent.instance.userAuthRepository().userAuthValue)
        assertEquals("Sign in", (topScreen() as PlaceholderFragment).title.resolve(activity))
    }

    @Test
    fun serverNoticesAreShownOnce() {
        // Sets up four startup triggers at once: an announcement, terms version 2, a
        // supported-version entry and a two-hour server clock skew.
        server.announcements += ApiAnnouncement("a1", ApiAnnouncement.Severity.WARNING, "Snow", "Rides may be late.", additionalInformationUrl = "https://dormeria.invalid/snow")
        server.bootstrap = server.bootstrap.copy(
            termsOfServiceVersion = 2,
            supportedAppVersion = ApiBootstrap.SupportedAppVersion(minimumVersionCode = 500000, versionName = "4.0.0", storeUrl = "https://store.invalid/app"),
        )
        server.clockSkew = Duration.ofHours(2)
        try {
            launch()
            // Takes the message text of every dialog shown so far. A dialog without a message view
            // becomes "null" and matches nothing.
            val dialogs = ShadowDialog.getShownDialogs().map { it.findViewById<TextView>(android.R.id.message)?.text.toString() }

            assertTrue(dialogs.toString(), dialogs.any { it.startsWith("Our terms of service have changed") })
            // `single` fails unless exactly one terms dialog was shown.
            val terms = ShadowDialog.getShownDialogs().single { it.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Our terms") == true }
            (terms as AppCompatAlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            settle()
            // Reads the user back through the service to confirm that the server recorded
            // acceptance of version 2.
            val user = BaseComponent.instance.iokiService().getUser().blockingGet() as com.dormeria.api.service.Result.Success
            assertEquals(2, user.data.acceptedTermsOfServiceVersion)
            // Counting, rather than just checking presence, enforces that each notice appears only
            // once.
            assertEquals(dialogs.toString(), 1, dialogs.count { it.startsWith("This version of the app is no longer supported. Please update to version 4.0.0") })
            assertEquals(1, dialogs.count { it.startsWith("Your device's time differs") })
            // The announcement appears as a snackbar. `single` requires exactly one snackbar
            // layout among the coordinator's children.
            val snackbar = (0 until activity.binding.rootCoordinatorLayout.childCount)
                .map { activity.binding.rootCoordinatorLayout.getChildAt(it) }
                .single { it is com.google.android.material.snackbar.Snackbar.SnackbarLayout }
            assertNotNull(snackbar)
        } finally {
            // Restores the server's defaults even if an assertion failed.
            server.announcements.clear()
            server.bootstrap = server.bootstrap.copy(termsOfServiceVersion = 1, supportedAppVersion = null)
            server.clockSkew = Duration.ZERO
        }
    }

    @Test
    fun sessionTheServerRefusesSignsTheUserOutWithAMessage() {
        val threadErrors = mutableListOf<Throwable>()
        // Collects exceptions from any thread. An uncaught error during sign-out then shows up as
        // a failed assertion below.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> threadErrors += e }
        launch()
        // The account screen is opened first, so the check that the back stack is empty shows that
        // sign-out cleared it.
        activity.item(NavigationViewItemId.ACCOUNT).performClick()
        settle()
        // Revokes the current session on the server. The pause and resume that follow are what the
        // test relies on for the app to notice the refusal.
        server.revoke(BaseComponent.instance.userAuthRepository().userAuthValue!!)
        controller.pause().resume()
        settle()

        assertEquals(listOf<Throwable>(), threadErrors)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)

        assertNull(BaseComponent.instance.userAuthRepository().userAuthValue)
        val snackbarText = activity.binding.rootCoordinatorLayout.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Your session has expired. Please sign in again.", snackbarText.text.toString())
        assertEquals("Sign in", (topScreen() as PlaceholderFragment).title.resolve(activity))
    }
}
