package com.dormeria.feature.messagecenter.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

/**
 * Composable lambdas of the message center content that capture nothing and are kept once.
 */
object MessageCenterContentSlots {

    // Snackbar host padded by the navigation bar insets (start, end and bottom)
    internal val snackbarHost: @Composable (SnackbarHostState) -> Unit = { hostState ->
        SnackbarHost(
            hostState = hostState,
            modifier = Modifier.composed {
                // composed is needed because LocalWindowInsets and rememberInsetsPaddingValues can
                // only be read during composition. The padding follows changes to the navigation
                // bar insets, and the top edge is left unpadded.
                padding(
                    rememberInsetsPaddingValues(
                        insets = LocalWindowInsets.current.navigationBars,
                        applyStart = true,
                        applyTop = false,
                        applyEnd = true,
                        applyBottom = true,
                    )
                )
            },
        )
    }
}
