/*
 * A list row that puts an icon before one or two text slots and styles those slots itself, so
 * callers can pass a plain Text. The row's minimum height depends on the secondary text, and the
 * caller's modifier comes first in the chain.
 */
package com.dormeria.lib.compose.composables.list

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.dormeria.lib.compose.theme.themeColors

/**
 * One list row: an icon, the text and an optional secondary line below it. The modifier goes on
 * the whole row, so a clickable modifier makes the whole row the tap target.
 */
@Composable
fun ListItem(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    text: @Composable () -> Unit,
    secondaryText: (@Composable () -> Unit)? = null,
    singleLineSecondaryText: Boolean = true,
) {
    // The caller's modifier comes before the padding, so a clickable one covers the padding too.
    // The minimum is 88dp only when a secondary text may wrap, otherwise 56dp; both include the
    // 8dp vertical padding, because heightIn comes before padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = if (secondaryText != null && !singleLineSecondaryText) 88.dp else 56.dp)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null contentDescription makes the icon decorative, so screen readers read only the
        // text.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            tint = themeColors.onBackgroundWeak,
            modifier = Modifier.size(24.dp),
        )
        Column(modifier = Modifier.padding(start = 32.dp)) {
            // Text in the slot takes its colour and style from these locals unless it sets its
            // own.
            CompositionLocalProvider(
                LocalContentColor provides themeColors.onBackground,
                LocalTextStyle provides MaterialTheme.typography.body1,
                content = text,
            )
            // singleLineSecondaryText affects only the minimum height above; nothing here limits
            // how many lines the secondary text takes.
            if (secondaryText != null) {
                CompositionLocalProvider(
                    LocalContentColor provides themeColors.onBackgroundWeak,
                    LocalTextStyle provides MaterialTheme.typography.body2,
                    content = secondaryText,
                )
            }
        }
    }
}
