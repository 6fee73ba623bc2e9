package com.dormeria.feature.messagecenter.ui

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.dormeria.feature.messagecenter.R
import com.dormeria.lib.compose.theme.themeColors

/**
 * Composable lambdas of the message center top app bar that capture nothing and are kept once.
 */
object MessageCenterTopAppBarSlots {

    /**
     * Select-all icon tinted with onSurfacePrimary. Its content description is a fixed English
     * string, not a resource.
     */
    internal val selectAllIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_select_all),
            contentDescription = "Select all",
            tint = themeColors.onSurfacePrimary,
        )
    }

    /**
     * Same icon and description as selectAllIcon, for the disabled button.
     */
    internal val disabledSelectAllIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_select_all),
            contentDescription = "Select all",
            tint = themeColors.onSurfacePrimary,
        )
    }
}
