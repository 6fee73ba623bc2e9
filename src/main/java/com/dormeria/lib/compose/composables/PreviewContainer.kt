/*
 * Wraps preview content in IokiTheme and a Surface, so previews get the app's colours and text
 * styles.
 */
package com.dormeria.lib.compose.composables

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse

import com.dormeria.lib.compose.theme.IokiTheme
import com.dormeria.lib.compose.theme.themeColors

/**
 * Puts preview content in the app theme on the given background; without one, on the theme's
 * background.
 */
@Composable
fun PreviewContainer(
    backgroundColor: Color = Color.Unspecified,
    content: @Composable () -> Unit,
) {
    IokiTheme {
        // takeOrElse keeps a given colour; Color.Unspecified falls back to the background of the
        // theme applied just above.
        Surface(color = backgroundColor.takeOrElse { themeColors.background }, content = content)
    }
}
