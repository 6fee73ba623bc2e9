/*
 * Fragment access to the Navigator.
 */
package com.dormeria.lib.navigator

import androidx.fragment.app.Fragment

/**
 * Implemented by the activity that hosts the screens.
 */
interface NavigatorProvider {
    val navigator: Navigator
}

/**
 * Throws when the fragment is detached or when its activity is not a NavigatorProvider.
 */
fun Fragment.getNavigator(): Navigator = (requireActivity() as NavigatorProvider).navigator

val Fragment.navigator: Navigator
    /**
     * The JvmName keeps this getter from clashing on the JVM with getNavigator().
     */
    @JvmName("navigatorOf")
    get() = getNavigator()
