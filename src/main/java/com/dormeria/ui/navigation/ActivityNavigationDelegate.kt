/*
 * Builds a workflow navigator over the activity's fragment container, starts the first workflow on
 * a fresh start, opens intent destinations, and reports the top screen to the drawer whenever a
 * fragment resumes or detaches while the activity is started.
 */
package com.dormeria.ui.navigation

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.dormeria.R
import com.dormeria.lib.navigator.FragmentFactoryProvider
import com.dormeria.lib.navigator.Navigator
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.ui.screens.DrawerBehaviorOverride

/**
 * Gives the activity its [navigator] and opens ride creation, or the destination the intent asks
 * for, when the activity starts without screens. The activity must be a [FragmentFactoryProvider] and have a
 * container with the id R.id.fragment_container once its content view is set. While the activity
 * is started, [configureDrawerLayout] gets the top screen each time the top screen changes.
 */
class ActivityNavigationDelegate(
    private val activity: FragmentActivity,
    private val configureDrawerLayout: (DrawerBehaviorOverride?) -> Unit = {},
) {
    // Lazy, so the container and factory are looked up on first use; the cast throws if the
    // activity is not a FragmentFactoryProvider.
    private val workflowNavigator by lazy {
        WorkflowNavigator(activity, R.id.fragment_container, (activity as FragmentFactoryProvider).fragmentFactory)
    }

    val navigator: Navigator get() = workflowNavigator

    /** The screen on top of the top workflow, or a fragment placed in the container directly. */
    val topWorkflowFragment: Fragment?
        get() = workflowNavigator.topWorkflow?.topScreen
            ?: activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** The screen the user sees. */
    val topHeadedFragment: Fragment? get() = topWorkflowFragment

    private var started = false

    private val topScreenWatcher = object : FragmentManager.FragmentLifecycleCallbacks() {
        // Resumed covers a screen coming on top; detached covers one leaving.
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = updateDrawer()

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) = updateDrawer()
    }

    fun onCreate() {
        // Recursive, so screens nested in a workflow's child fragment manager also update the
        // drawer.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(topScreenWatcher, true)
        // After a recreation the restored fragments are already there, so no second workflow
        // starts.
        if (activity.supportFragmentManager.fragments.isEmpty()) {
            navigator.startWorkflow(destinationOf(activity.intent) ?: Destination.Ride.Creation(null, null, null))
        }
    }

    // An intent without a destination leaves the navigation as it is.
    fun onNewIntent(intent: Intent) = openDestinationOf(intent)

    fun onStart() {
        started = true
        updateDrawer()
    }

    fun onStop() {
        started = false
    }

    private fun updateDrawer() {
        // A top screen that is not a DrawerBehaviorOverride passes null.
        if (started) configureDrawerLayout(topHeadedFragment as? DrawerBehaviorOverride)
    }

    private fun openDestinationOf(intent: Intent?) {
        destinationOf(intent)?.let(navigator::startWorkflow)
    }

    @Suppress("DEPRECATION")
    private fun destinationOf(intent: Intent?) = intent?.getSerializableExtra(EXTRA_DESTINATION) as? Destination

    companion object {
        /** An intent extra: the [Destination] to open as a workflow. */
        const val EXTRA_DESTINATION = "com.dormeria.destination"
    }
}
