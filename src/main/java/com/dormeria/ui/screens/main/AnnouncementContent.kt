/*
 * Draws one announcement as a full-width row: a column with the title, the text and an optional
 * link button, beside a close icon. All of these are tinted in the content colour that pairs with
 * the background chosen by the notification's type. The composable holds no state; the link and
 * dismiss taps only call back with the URL or the notification, and the caller decides what shows
 * next.
 */
package com.dormeria.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dormeria.R
import com.dormeria.lib.compose.theme.themeColors
import com.dormeria.lib.notifications.Notification

/**
 * An announcement: its title and text on a colour that tells its type, a dismiss action that
 * reports the notification, and a "more" link to its URL when it has one.
 */
@Composable
fun AnnouncementContent(
    notification: Notification,
    onDismiss: (dismissed: Notification) -> Unit,
    onUrl: (String) -> Unit,
) {
    // Each type picks a background and its matching on-colour, so the text, link and icon stay
    // readable; e.g. WARNING draws onSecondary on secondary.
    val (background, content) = when (notification.type) {
        Notification.Type.INFO -> themeColors.primary to themeColors.onPrimary
        Notification.Type.WARNING -> themeColors.secondary to themeColors.onSecondary
        Notification.Type.ERROR -> themeColors.error to themeColors.onError
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .padding(start = 16.dp, top = 12.dp, bottom = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1 gives the column all the width the close button leaves, which keeps the button
        // at the row's end.
        Column(modifier = Modifier.weight(1F)) {
            Text(text = notification.title, color = content, style = MaterialTheme.typography.subtitle1)
            Text(text = notification.text, color = content, style = MaterialTheme.typography.body2)
            // Copied to a local so the null check carries into the onClick lambda as a non-null
            // String.
            val url = notification.url
            if (url != null) {
                TextButton(
                    onClick = { onUrl(url) },
                    colors = ButtonDefaults.textButtonColors(contentColor = content),
                ) {
                    Text(text = stringResource(R.string.announcement_more))
                }
            }
        }
        // Passes back the very notification it shows, so the caller knows which one to dismiss.
        IconButton(onClick = { onDismiss(notification) }) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(R.string.common_dismiss),
                tint = content,
            )
        }
    }
}
