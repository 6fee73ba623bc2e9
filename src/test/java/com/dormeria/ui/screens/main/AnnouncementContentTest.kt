/*
 * Renders `AnnouncementContent` inside a Robolectric activity and reads its Compose semantics tree
 * instead of pixels. The test checks the shown texts, and checks that clicking the link and
 * dismiss controls calls the callbacks with the URL and the notification. `render` sets the
 * content, runs the main looper and flattens the semantics tree depth first. `clickOn` then finds
 * a clickable node by its label and runs its click action directly.
 */
package com.dormeria.ui.screens.main

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dormeria.lib.compose.theme.IokiTheme
import com.dormeria.lib.notifications.Notification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AnnouncementContentTest {

    /**
     * The dismiss callback appends here. Both lists persist across every `render` call in one
     * test.
     */
    private val dismissed = mutableListOf<Notification>()
    private val urls = mutableListOf<String>()

    @Test
    fun showsTheAnnouncementAndReportsItsDismissalAndItsUrl() {
        // This notification has a URL, so the "More" link is expected to appear.
        val notification = Notification("n1", Notification.Type.WARNING, "Road works", "Stops have moved", false, "https://info.invalid/works")
        val nodes = render(notification)

        // Texts are collected in depth-first order. Nodes without a Text property add nothing, so
        // the list holds only the visible strings.
        assertEquals(listOf("Road works", "Stops have moved", "More"), nodes.flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } })
        nodes.clickOn("More")
        nodes.clickOn("Dismiss")
        assertEquals(listOf("https://info.invalid/works"), urls)
        assertEquals(listOf(notification), dismissed)

        // With no URL there is no "More" node at all, not even a hidden one.
        assertNull(render(notification.copy(url = null)).find { it.label() == "More" })
    }

    /** Renders the content in an activity and returns its merged semantics nodes, depth first. */
    private fun render(notification: Notification): List<SemanticsNode> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { IokiTheme { AnnouncementContent(notification, { dismissed += it }, { urls += it }) } }
        // Runs pending main-thread work so the composition exists before the tree is read.
        ShadowLooper.idleMainLooper()
        // The first child of the content view is the Compose host added by `setContent`. Its first
        // child is the view root that owns the semantics tree.
        val composeView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        return flatten((composeView.getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode)
    }

    private fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flatten(it) }

    /**
     * Uses the first Text value, or the first content description if there is none. Nodes with
     * neither have no label.
     */
    private fun SemanticsNode.label(): String? =
        config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text
            ?: config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull()

    private fun List<SemanticsNode>.clickOn(label: String) {
        // Requiring an OnClick action skips plain text nodes with the same label. `first` throws
        // if no node matches, which fails the test.
        first { it.label() == label && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }
}
