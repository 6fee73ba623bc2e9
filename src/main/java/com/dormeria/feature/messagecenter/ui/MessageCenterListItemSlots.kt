package com.dormeria.feature.messagecenter.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Composable lambdas of the message center list item that capture nothing and are kept once.
 */
object MessageCenterListItemSlots {

    // Background shown behind a list item while it is swiped
    internal val swipeBackground: @Composable RowScope.() -> Unit = {
        ListItemBackground()
    }

    // Empty content
    internal val noSecondaryText: @Composable () -> Unit = { }
}
