/*
 * Base for Robolectric tests that start the app. A companion creates one server per test class and
 * publishes its URL in a system property before any test runs. The helpers launch MainActivity,
 * drive it until it settles, and read the shown texts from views and Compose semantics.
 */
package com.dormeria

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import com.dormeria.stubs.server.StandInServer
import com.dormeria.ui.screens.main.MainActivity
import com.dormeria.ui.widgets.NavigationViewItemId
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/**
 * Test classes that start the app extend this: a fresh stand-in server runs for the class, and the
 * app's base-URL setting points at it before the app starts.
 */
abstract class WithStandInServer {

    /**
     * Set only by openFromDrawer; settle and topScreen read it, so calling them first throws the
     * lateinit error.
     */
    protected lateinit var activity: MainActivity

    /** Lets the app's calls, timers and animations (drawn frame by frame) run. */
    protected fun settle() = repeat(20) {
        // Each of the 20 rounds moves the looper clock 100 ms, two seconds in all.
        ShadowLooper.idleMainLooper(100, MILLISECONDS)
        // Drawing into a 1×1 bitmap forces a draw pass, which frame-driven animations need in
        // order to advance.
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        Thread.sleep(25)
    }

    /** The screen on top of the top workflow. */
    protected fun topScreen(): Fragment? =
        activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.lastOrNull()

    /** Starts the main screen, opens the drawer and taps [item]; gives the screen that opened. */
    protected fun openFromDrawer(item: NavigationViewItemId): Fragment? {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // Each step settles before the next, so the drawer's items exist before the tap.
        activity.drawerRepository.open()
        settle()
        // Drawer entries are found by their item id, used as the view tag.
        activity.binding.navigationView.binding.itemsContainer.findViewWithTag<View>(item).performClick()
        settle()
        return topScreen()
    }

    /** The text views under [view]. */
    protected fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The Compose nodes under [view], each with its texts merged. */
    protected fun composeNodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        is ViewGroup -> (0 until view.childCount).flatMap { composeNodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A node without text gives an empty list.
     */
    protected fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    companion object {
        lateinit var server: StandInServer

        /**
         * Runs before Robolectric creates each test's application, so the app reads the property
         * at its start.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer()
            System.setProperty("dormeria.api.url", server.start())
        }

        /**
         * Closes the server after the last test of the class.
         */
        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }
}
