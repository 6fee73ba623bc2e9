/*
 * Checks the navigation drawer's wiring. attachNavigationDrawer ties a DefaultDrawerRepository's
 * open, close and lock calls to a DrawerLayout only while the given lifecycle is alive.
 * DrawerNavigationView hides items and reports selections by item id.
 */
package com.dormeria.ui.widgets

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import com.dormeria.R
import com.dormeria.lib.navigation.drawer.DefaultDrawerRepository
import com.dormeria.lib.navigation.drawer.view.attachNavigationDrawer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationDrawerTest {
    /**
     * The app theme wraps the context, so views built from it get the app's theme attributes.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)

    @Test
    fun repositoryOpensClosesAndLocksTheDrawerUntilDestroyed() {
        val drawerLayout = DrawerLayout(context).apply {
            // A child with START gravity is the drawer that isDrawerOpen and the lock mode refer
            // to.
            addView(View(context), DrawerLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START))
        }
        val owner = object : LifecycleOwner {
            // The lifecycle starts CREATED and is moved to DESTROYED by hand at the end.
            override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.CREATED }
        }
        val repository = DefaultDrawerRepository()
        attachNavigationDrawer(owner.lifecycle, drawerLayout, repository)
        fun isOpen() = drawerLayout.isDrawerOpen(GravityCompat.START)

        repository.open()
        assertTrue(isOpen())
        assertTrue(repository.close())
        assertFalse(isOpen())
        repository.lock()
        // While locked, open leaves the drawer closed, and the lock mode reads LOCKED_CLOSED.
        repository.open()
        assertFalse(isOpen())
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(GravityCompat.START))
        repository.unlock()
        repository.open()
        assertTrue(isOpen())

        owner.lifecycle.currentState = Lifecycle.State.DESTROYED
        // After DESTROYED the repository's close no longer reaches the layout, so the drawer stays
        // open.
        repository.close()
        assertTrue(isOpen())
    }

    @Test
    fun navigationViewHidesItemsAndReportsTheSelectedOne() {
        val view = DrawerNavigationView(context)
        var selected: NavigationViewItemId? = null
        view.setNavigationItemSelectedListener { selected = it }

        view.updateItem(NavigationViewItemId.PAYMENT, false)
        // Items are found by a tag equal to their NavigationViewItemId.
        assertEquals(View.GONE, view.findViewWithTag<View>(NavigationViewItemId.PAYMENT).visibility)
        view.findViewWithTag<View>(NavigationViewItemId.SUPPORT).performClick()
        assertEquals(NavigationViewItemId.SUPPORT, selected)
    }
}
