/*
 * Shows one message as a row that can be tapped or swiped. Both gestures lead to onMarkRead, and
 * only while the message is unread: a read message has no swipe directions and its click is
 * disabled. The swipe never actually dismisses the row. confirmStateChange reports the gesture and
 * then refuses the new state.
 */
package com.dormeria.feature.messagecenter.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.Text
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import com.dormeria.api.models.ApiMessage
import com.dormeria.feature.messagecenter.R
import com.dormeria.lib.compose.composables.list.ListItem
import com.dormeria.lib.compose.theme.themeColors

/**
 * One message: its title (bold while unread) and text. Tapping an unread message, or swiping it
 * either way, marks it read; the item then springs back into place.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MessageCenterListItem(message: ApiMessage, onMarkRead: () -> Unit) {
    // Any settle away from Default, in either direction, calls onMarkRead. Returning false keeps
    // the state at Default, so the row slides back instead of leaving the list.
    val dismissState = rememberDismissState(confirmStateChange = { value ->
        if (value != DismissValue.Default) onMarkRead()
        false
    })
    SwipeToDismiss(
        state = dismissState,
        directions = if (message.read) emptySet() else setOf(DismissDirection.StartToEnd, DismissDirection.EndToStart),
        background = MessageCenterListItemSlots.swipeBackground,
    ) {
        // The row paints its own background, so the swipe background shows only in the space the
        // row has moved out of.
        ListItem(
            modifier = Modifier
                .background(themeColors.background)
                .clickable(enabled = !message.read, role = Role.Button, onClick = onMarkRead),
            icon = R.drawable.ic_message,
            text = { Text(message.title, fontWeight = if (message.read) FontWeight.Normal else FontWeight.Bold) },
            // A message without text shows the title alone.
            secondaryText = if (message.text.isBlank()) MessageCenterListItemSlots.noSecondaryText else ({ Text(message.text) }),
            singleLineSecondaryText = false,
        )
    }
}

/** Behind a message while it is swiped. */
@Composable
fun RowScope.ListItemBackground() {
    // Fills the space the swiped row uncovers with the theme's primary color.
    Box(modifier = Modifier.fillMaxSize().background(themeColors.primary))
}
