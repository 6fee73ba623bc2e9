/*
 * Top bar for the message center. loading drives the progress indicator. hasUnread picks between
 * an active select-all button and a disabled one in the same place, so the bar's layout does not
 * shift.
 */
package com.dormeria.feature.messagecenter.ui

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dormeria.feature.messagecenter.R
import com.dormeria.lib.compose.composables.TopAppBar

/** The message center's top bar: back, the title and "select all", which marks every message read. */
@Composable
fun MessageCenterTopAppBar(
    loading: Boolean,
    hasUnread: Boolean,
    onBack: () -> Unit,
    onSelectAll: () -> Unit,
) = TopAppBar(
    title = stringResource(R.string.nav_item_message_center),
    onClickNavigation = onBack,
    showProgress = loading,
    actions = {
        // Nothing to select while every message is read.
        if (hasUnread) {
            IconButton(onClick = onSelectAll, content = MessageCenterTopAppBarSlots.selectAllIcon)
        } else {
            // onSelectAll is still passed in, but enabled = false keeps taps from reaching it.
            IconButton(onClick = onSelectAll, enabled = false, content = MessageCenterTopAppBarSlots.disabledSelectAllIcon)
        }
    },
)
