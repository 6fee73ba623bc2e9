/*
 * A full-width pill button for a screen's main action, and a plural lookup through LocalContext
 * whose count picks the plural form but appears in the text only if it is also passed in
 * formatArgs.
 */
package com.dormeria.lib.compose.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

/** The screen's main action: a full-width button with round ends in the theme's primary colour. */
@Composable
fun RoundedFilledButton(text: String, onClick: () -> Unit) {
    // RoundedCornerShape(50) means 50 percent of the height, so both ends are half circles.
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50)) {
        Text(text, maxLines = 1)
    }
}

/** A plural string resource for [count], formatted with [formatArgs]. */
@Composable
fun pluralResource(id: Int, count: Int, vararg formatArgs: Any): String =
    LocalContext.current.resources.getQuantityString(id, count, *formatArgs)
