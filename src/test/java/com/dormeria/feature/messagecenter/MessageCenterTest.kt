/*
 * Tests the message center reached from the navigation drawer, against messages added on the
 * server. Unread messages show as a badge on the drawer's entry, and their texts appear in the
 * screen's Compose list. Tapping one message, or the select-all control, must mark messages read
 * on the server and clear the badge. Each test therefore signs in first, then opens the drawer and
 * then the screen.
 */
package com.dormeria.feature.messagecenter

import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dormeria.BaseComponent
import com.dormeria.WithStandInServer
import com.dormeria.plugins.authorization.UserAuth
import com.dormeria.ui.screens.main.MainActivity
import com.dormeria.ui.widgets.NavigationViewItemId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessageCenterTest : WithStandInServer() {

    /**
     * The badge is the entry's end drawable, index 2 in start, top, end, bottom order, and the
     * tests expect it to be null once nothing is unread.
     */
    private fun badge(item: TextView) = item.compoundDrawablesRelative[2]

    private fun signIn(auth: UserAuth) {
        // The auth is set before the activity is built so it starts signed in, and the drawer is
        // opened before its entries are looked up.
        BaseComponent.instance.userAuthRepository().setUserAuth(auth)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.drawerRepository.open()
        settle()
    }

    private fun drawerItem() = activity.binding.navigationView.binding.itemsContainer.findViewWithTag<TextView>(NavigationViewItemId.MESSAGE_CENTER)

    private fun openMessageCenter(): MessageCenterFragment {
        drawerItem().performClick()
        settle()
        return topScreen() as MessageCenterFragment
    }

    @Test
    fun theDrawerShowsNewMessagesAndReadingOneMarksItReadOnTheServer() {
        val auth = server.createUser()
        val message = server.addMessage(auth, "Timetable change", "Night buses run every 20 minutes from Monday.")
        signIn(auth)
        val item = drawerItem()
        assertNotNull(badge(item))

        val screen = openMessageCenter()
        val texts = composeNodes(screen.requireView()).flatMap { it.texts() }
        assertTrue(texts.toString(), "Timetable change" in texts && message.text in texts)

        // The first node that shows the title and also takes a click is tapped through its
        // semantics action rather than a touch.
        composeNodes(screen.requireView()).first { "Timetable change" in it.texts() && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
        assertEquals(listOf(true), server.messages(auth).map { it.read })
        // The same entry view is checked again, so the badge must be cleared in place.
        assertNull(badge(item))
    }

    @Test
    fun selectAllMarksEveryMessageRead() {
        val auth = server.createUser()
        server.addMessage(auth, "Welcome", "")
        server.addMessage(auth, "New stop", "Market square is served from today.")
        signIn(auth)
        val screen = openMessageCenter()

        // The select-all control is found by its content description and tapped through its click
        // action. Both messages must then be read and the badge gone.
        composeNodes(screen.requireView()).first { "Select all" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
        assertEquals(listOf(true, true), server.messages(auth).map { it.read })
        assertNull(badge(drawerItem()))
    }
}
