package com.dormeria.feature.messagecenter.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Composable lambdas of the message center list item that capture nothing and are kept once.
 */
object `ComposableSingletons$MessageCenterListItemKt` {

    // Background shown behind a list item while it is swiped
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        ListItemBackground()
    }

    // Empty content
    internal val `lambda-2`: @Composable () -> Unit = { }
}
