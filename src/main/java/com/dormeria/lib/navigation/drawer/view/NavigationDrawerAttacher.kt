/*
 * Binds a DrawerLayout's start drawer to a DrawerRepository in both directions for one lifecycle.
 * The listener reports every open and close to the repository, and the state subscription drives
 * the drawer. A state the repository pushes therefore comes back through the listener as another
 * open or close call.
 */
package com.dormeria.lib.navigation.drawer.view

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dormeria.lib.navigation.drawer.DrawerRepository
import com.dormeria.lib.navigation.drawer.DrawerRepository.DrawerState

/**
 * Keeps [drawerLayout]'s start drawer in step with [drawerRepository] until [lifecycle] is
 * destroyed: the repository's state opens, closes and locks the drawer, and the user's swipes
 * open and close it in the repository.
 */
fun attachNavigationDrawer(lifecycle: Lifecycle, drawerLayout: DrawerLayout, drawerRepository: DrawerRepository) {
    val userListener = object : DrawerLayout.SimpleDrawerListener() {
        override fun onDrawerOpened(drawerView: View) = drawerRepository.open()

        override fun onDrawerClosed(drawerView: View) {
            drawerRepository.close()
        }
    }
    drawerLayout.addDrawerListener(userListener)
    // Open leaves the lock mode as the last Closed state set it.
    val disposable = drawerRepository.state.subscribe { state ->
        when (state) {
            DrawerState.Open -> drawerLayout.openDrawer(GravityCompat.START)
            is DrawerState.Closed -> {
                drawerLayout.closeDrawer(GravityCompat.START)
                // Locked maps to LOCK_MODE_LOCKED_CLOSED, which also stops the user from swiping
                // the drawer open; any other lock unlocks it.
                drawerLayout.setDrawerLockMode(
                    if (state.lock == DrawerRepository.Lock.Locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                    else DrawerLayout.LOCK_MODE_UNLOCKED
                )
            }
        }
    }
    // On destroy both links are cut, so the repository no longer drives this view.
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            disposable.dispose()
            drawerLayout.removeDrawerListener(userListener)
        }
    })
}
