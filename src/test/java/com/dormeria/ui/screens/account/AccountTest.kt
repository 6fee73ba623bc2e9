package com.dormeria.ui.screens.account

import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import com.dormeria.BaseComponent
import com.dormeria.WithStandInServer
import com.dormeria.feature.user.privacy.UserPrivacyFragment
import com.dormeria.ui.screens.account.manage.ManageAccountFragment
import com.dormeria.ui.widgets.NavigationViewItemId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest : WithStandInServer() {

    private val auth = server.createUser()

    /** Signs in, opens Account through the drawer and returns its screen. */
    private fun openAccount(): ManageAccountFragment {
        BaseComponent.instance.userAuthRepository().setUserAuth(auth)
        return openFromDrawer(NavigationViewItemId.ACCOUNT) as ManageAccountFragment
    }

    private fun click(view: View, text: String) {
        composeNodes(view).first { text in it.texts() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun privacySettings(): UserPrivacyFragment {
        click(openAccount().requireView(), "Privacy settings")
        return topScreen() as UserPrivacyFragment
    }

    @Test
    fun accountShowsTheUserAndItsPrivacySwitchChangesTheFlagOnTheServer() {
        val account = openAccount()
        assertTrue(composeNodes(account.requireView()).flatMap { it.texts() }.toString(), composeNodes(account.requireView()).any { "Alex Rider" in it.texts() })

        click(account.requireView(), "Privacy settings")
        val privacy = topScreen() as UserPrivacyFragment
        val newsletter = privacy.binding.subscriptionsSectionContainer.newsletterSwitch
        newsletter.performClick()
        settle()

        assertEquals(true, server.user(auth)!!.newsletter)
        assertEquals(2, server.user(auth)!!.version)
        assertTrue(newsletter.switch.isChecked)
    }

    @Test
    fun aFailingSwitchChangeRevertsTheSwitchAndShowsTheServersMessage() {
        val privacy = privacySettings()
        val receipts = privacy.binding.subscriptionsSectionContainer.receiptSwitch
        server.failingUserChanges = 1
        receipts.performClick()
        settle()

        assertFalse(receipts.switch.isChecked)
        assertEquals(false, server.user(auth)!!.receiptsByEmail)
        val snackbarText = privacy.requireView().rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("The server could not save this.", snackbarText.text.toString())

        // The next change works with the version the screen holds.
        receipts.performClick()
        settle()
        assertEquals(true, server.user(auth)!!.receiptsByEmail)
    }
}
