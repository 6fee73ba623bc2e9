/*
 * Registers one FragmentLifecycleCallbacks on the activity's fragment manager. It turns six
 * lifecycle events into debug lines tagged FragmentsLifecycle, each giving the fragment's class
 * name and the event.
 */
package com.dormeria.utils.logger

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.dormeria.lib.logger.Logger

private const val TAG = "FragmentsLifecycle"

/**
 * Logs (debug) every fragment of this activity, nested ones too, as it is attached, created,
 * resumed, paused, destroyed and detached.
 */
fun FragmentActivity.logFragmentsLifecycle() {
    // The true flag also delivers events of child fragments. The callbacks are never unregistered,
    // so calling this twice logs each event twice.
    supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) = log(f, "attached")
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) = log(f, "created")
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = log(f, "resumed")
        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) = log(f, "paused")
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) = log(f, "destroyed")
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) = log(f, "detached")
    }, true)
}

/**
 * An anonymous fragment class has an empty simpleName, so only the event word shows.
 */
private fun log(fragment: Fragment, event: String) = Logger.logDebug(TAG, "${fragment.javaClass.simpleName} $event")
