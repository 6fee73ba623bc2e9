/*
 * Drives the account area through the drawer with a user created on the test server. It covers the
 * Compose account screen, its privacy settings screen and account deletion. Each switch tap on the
 * privacy screen sends a user change to the server, which raises the user's version. The tests
 * read the server's stored user to see what was saved. click finds a Compose node by text and
 * invokes its click action directly, then settles, so the next screen is on top when it returns.
 */
package com.dormeria.ui.screens.account

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import com.dormeria.BaseComponent
import com.dormeria.WithStandInServer
import com.dormeria.feature.user.privacy.UserPrivacyFragment
import com.dormeria.plugins.authorization.UserAuth
import com.dormeria.ui.navigation.PlaceholderFragment
import com.dormeria.ui.screens.account.manage.ManageAccountFragment
import com.dormeria.ui.widgets.NavigationViewItemId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest : WithStandInServer() {

    /**
     * Created as an instance property, so each test starts with a fresh user who has an email
     * address; tests that need a user without one create their own.
     */
    private val auth = server.createUser("alex@example.invalid")

    /** Signs in as [user], opens Account through the drawer and returns its screen. */
    private fun openAccount(user: UserAuth = auth): ManageAccountFragment {
        // Signs in right before opening, so the drawer and the account screen load for this user.
        BaseComponent.instance.userAuthRepository().setUserAuth(user)
        return openFromDrawer(NavigationViewItemId.ACCOUNT) as ManageAccountFragment
    }

    private fun click(view: View, text: String) {
        // first throws unless some node both contains the text and has an OnClick action.
        composeNodes(view).first { text in it.texts() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun privacySettings(user: UserAuth = auth): UserPrivacyFragment {
        click(openAccount(user).requireView(), "Privacy settings")
        return topScreen() as UserPrivacyFragment
    }

    @Test
    fun accountShowsTheUserAndItsPrivacySwitchChangesTheFlagOnTheServer() {
        val account = openAccount()
        // The first argument is the failure message, listing every text on the screen to show what
        // was there if the name is missing.
        assertTrue(composeNodes(account.requireView()).flatMap { it.texts() }.toString(), composeNodes(account.requireView()).any { "Alex Rider" in it.texts() })

        click(account.requireView(), "Privacy settings")
        val privacy = topScreen() as UserPrivacyFragment
        val newsletter = privacy.binding.subscriptionsSectionContainer.newsletterSwitch
        newsletter.performClick()
        settle()

        assertEquals(true, server.user(auth)!!.newsletter)
        // Version 2 means exactly one change was saved after the user was created at version 1.
        assertEquals(2, server.user(auth)!!.version)
        assertTrue(newsletter.switch.isChecked)
        // The toolbar title is the one text view inside the bar whose text equals the bar's title,
        // and it must be drawn in white.
        val title = privacy.binding.appBarLayout.includeToolbar.iokiToolbar.let { bar -> textViews(bar).single { it.text == bar.title } }
        assertEquals(Color.WHITE, title.currentTextColor)
    }

    @Test
    fun withoutAnEmailAddressReceiptsAskForOneAndStayOff() {
        val noEmail = server.createUser()
        // A user created without an email address; receipts go by email, so switching them on must
        // be refused.
        val receipts = privacySettings(noEmail).binding.subscriptionsSectionContainer.receiptSwitch
        receipts.performClick()
        settle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Receipts are sent by email. Please add an email address to your account first.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(receipts.switch.isChecked)
        // Receipts stay off on the server, and version 1 shows that no change was sent.
        assertEquals(false to 1, server.user(noEmail)!!.let { it.receiptsByEmail to it.version })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The dialog's positive button leads to the account management screen.
        assertTrue(topScreen() is ManageAccountFragment)
    }

    @Test
    fun accountShowsTheUnconfirmedEmailAndTheAppliedFare() {
        // Set on the server before the account opens, so the screen loads the fare together with
        // the user.
        server.applyConcessionaryFare(auth, "Student fare", "Valid until 31 July")
        val texts = composeNodes(openAccount().requireView()).flatMap { it.texts() }
        assertTrue(texts.toString(), texts.containsAll(listOf("Please confirm your email address.", "Student fare", "Valid until 31 July")))
    }

    @Test
    fun deletingTheAccountLeavesOnlyTheSignIn() {
        // Opening the screen and clicking the entry both happen inside the click and openAccount
        // helpers, which settle after each step.
        click(openAccount().requireView(), "Delete account")
        // The confirmation dialog is Compose as well, so the click helper searches the dialog
        // window's views.
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Delete")

        assertNull(server.user(auth))
        assertEquals("Sign in", (topScreen() as PlaceholderFragment).title.resolve(activity))
        // Deletion clears the back stack and leaves the sign-in screen as the only child of the
        // primary fragment.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertEquals(1, activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.size)
    }

    @Test
    fun aFailingSwitchChangeRevertsTheSwitchAndShowsTheServersMessage() {
        val privacy = privacySettings()
        val marketing = privacy.binding.marketingSectionContainer.marketingSwitch
        // Set once the screen is open, so only the marketing change fails and nothing loaded on
        // the way.
        server.failingUserChanges = 1
        marketing.performClick()
        settle()

        // The switch goes back to off after the failure, matching the unchanged value on the
        // server.
        assertFalse(marketing.switch.isChecked)
        assertEquals(false, server.user(auth)!!.marketing)
        // The snackbar is not inside the fragment's own view, so it is searched for from the root
        // view.
        val snackbarText = privacy.requireView().rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("The server could not save this.", snackbarText.text.toString())

        // The next change works with the version the screen holds.
        marketing.performClick()
        settle()
        // The second tap succeeds because the failure left one remaining failure count of zero and
        // the screen's version unchanged.
        assertEquals(true, server.user(auth)!!.marketing)
    }
}
