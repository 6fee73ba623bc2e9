/*
 * Builds a themed top app bar on Material's TopAppBar, with a navigation icon button, one title
 * line and trailing actions, plus an optional indeterminate progress bar along the bottom edge.
 * The bar fills the width, takes the theme's surface and onSurface colors, and pads its content by
 * the status bar insets. The layout is a Box holding a Row of three slots (icon, title, actions),
 * with the progress bar layered over the Row's bottom. A preview renders the bar with a fixed
 * title and a click handler that does nothing.
 */
package com.dormeria.lib.compose.composables

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.dormeria.lib.compose.R
import com.dormeria.lib.compose.theme.themeColors

/**
 * Only title and onClickNavigation are required; the icon and its spoken label default to a back
 * arrow and the common back string, and actions are laid out inside a RowScope at the trailing
 * end.
 */
@Composable
fun TopAppBar(
    title: String,
    @DrawableRes navigationIcon: Int = R.drawable.ic_arrow_back,
    @StringRes navigationContentDescription: Int = R.string.common_back,
    onClickNavigation: () -> Unit,
    showProgress: Boolean = false,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Turning off the elevation overlay keeps the background exactly themeColors.surface, rather
    // than lightening it by elevation as Material does for dark surfaces.
    CompositionLocalProvider(LocalElevationOverlay provides null) {
        // Only the content is padded by the status bar height, so the background can still extend
        // behind the status bar while the icon and title sit below it.
        val contentPadding = rememberInsetsPaddingValues(
            insets = LocalWindowInsets.current.statusBars,
        )
        TopAppBar(
            modifier = Modifier
                .fillMaxWidth(),
            backgroundColor = themeColors.surface,
            contentColor = themeColors.onSurface,
            contentPadding = contentPadding,
        ) {
            // With 4dp of row padding and a 68dp icon slot, the title starts at 4 + 68 = 72dp from
            // the bar's left edge.
            val navigationIconWidth = 72.dp
            val horizontalPadding = 4.dp
            Box {
                Row(
                    modifier = Modifier
                        .padding(horizontal = horizontalPadding),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The row padding is subtracted so the title starts at the navigation icon width
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(navigationIconWidth - horizontalPadding),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // High content alpha keeps the icon at full emphasis instead of the alpha
                        // inherited from the surrounding content.
                        CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.high) {
                            IconButton(onClick = onClickNavigation) {
                                Icon(
                                    painter = painterResource(id = navigationIcon),
                                    contentDescription = stringResource(id = navigationContentDescription),
                                    tint = themeColors.onSurface,
                                )
                            }
                        }
                    }
                    // Weight 1 gives the title all width left over after the icon slot and the
                    // actions, which pushes the actions to the far end.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1F),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        ProvideTextStyle(value = MaterialTheme.typography.h6) {
                            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.high) {
                                Text(
                                    text = title,
                                    color = themeColors.onSurface
                                )
                            }
                        }
                    }
                    // The actions size to their content and are centered vertically, while the
                    // outer row aligns to the top.
                    Row(
                        modifier = Modifier.fillMaxHeight(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        actions()
                    }
                }
                // The progress bar is declared after the Row inside the same Box, so it draws over
                // the Row's lower edge instead of adding height to the bar.
                if (showProgress) {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter),
                    )
                }
            }
        }
    }
}

/**
 * Renders the bar inside PreviewContainer with a literal title and an empty navigation callback.
 */
@Preview
@Composable
fun PreviewTopAppBar() {
    PreviewContainer {
        TopAppBar(title = "title", onClickNavigation = {

        })
    }
}
