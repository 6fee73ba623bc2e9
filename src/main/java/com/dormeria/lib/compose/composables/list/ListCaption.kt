/*
 * A caption-styled heading whose start inset lines its text up with the text column of ListItem.
 */
package com.dormeria.lib.compose.composables.list

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.dormeria.lib.compose.theme.themeColors

/**
 * A section heading above list items, indented like their text.
 */
@Composable
fun ListCaption(text: String) {
    // The 72dp start is ListItem's 16dp row padding plus its 24dp icon plus the 32dp before its
    // text; heading() lets screen readers jump between sections.
    Text(
        text = text,
        style = MaterialTheme.typography.caption,
        color = themeColors.onBackgroundSecondary,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 72.dp, end = 16.dp, top = 16.dp, bottom = 8.dp)
            .semantics { heading() },
    )
}
