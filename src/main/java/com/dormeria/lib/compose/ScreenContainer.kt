/*
 * Wraps screen content in the app theme, a window-insets provider and a Surface using the theme
 * background colour.
 */
package com.dormeria.lib.compose

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable

import com.google.accompanist.insets.ProvideWindowInsets
import com.dormeria.lib.compose.theme.IokiTheme
import com.dormeria.lib.compose.theme.themeColors

@Composable
fun ScreenContainer(content: @Composable () -> Unit) {
    IokiTheme {
        ProvideWindowInsets {
            Surface(color = themeColors.background, content = content)
        }
    }
}
