package com.dormeria.feature.messagecenter.ui

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.dormeria.feature.messagecenter.R
import com.dormeria.lib.compose.theme.themeColors

/**
 * Composable lambdas of the message center top app bar that capture nothing and are kept once.
 */
object `ComposableSingletons$MessageCenterTopAppBarKt` {

    /**
     * Select-all icon tinted with onSurfacePrimary. Its content description is a fixed English
     * string, not a resource.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_select_all),
            contentDescription = "Select all",
            tint = themeColors.onSurfacePrimary,
        )
    }

    /**
     * Same icon and description as lambda-1, but kept as a separate instance.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_select_all),
            contentDescription = "Select all",
            tint = themeColors.onSurfacePrimary,
        )
    }
}
