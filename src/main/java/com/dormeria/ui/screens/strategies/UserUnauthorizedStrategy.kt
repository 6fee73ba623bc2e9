/*
 * Reacts to a rejected login. Enabled replaces all navigation workflows with a screen titled for
 * login and hands a fixed message to the caller's show function. Disabled ignores both calls.
 */
package com.dormeria.ui.screens.strategies

import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.lib.navigator.Navigator
import com.dormeria.textref.TextRef
import com.dormeria.ui.navigation.PlaceholderFragment

sealed class UserUnauthorizedStrategy {

    abstract fun showLoginScreen(navigator: Navigator)

    abstract fun showErrorMessage(show: (CharSequence) -> Unit)

    object Enabled : UserUnauthorizedStrategy() {
        /** Sign-in is not part of this build: its screen is a plain stand-in, in place of every workflow. */
        override fun showLoginScreen(navigator: Navigator) =
            navigator.replaceAllWorkflows(PlaceholderFragment.newInstance(TextRef.stringRes(R.string.login_title)))

        // The message is resolved from BaseComponent's context, so no activity is needed, and the
        // caller decides how to display it.
        override fun showErrorMessage(show: (CharSequence) -> Unit) =
            show(BaseComponent.instance.context().getString(R.string.user_unauthorized_message))
    }

    object Disabled : UserUnauthorizedStrategy() {
        override fun showLoginScreen(navigator: Navigator) = Unit
        override fun showErrorMessage(show: (CharSequence) -> Unit) = Unit
    }
}
