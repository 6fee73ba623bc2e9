/*
 * Draws the message center from a view state and reports taps through callbacks; the only state it
 * holds is the snackbar host. A LaunchedEffect collects the errors flow and resolves each message
 * to text with the current context. The top bar gets loading and hasUnread, and each message row
 * gets a callback bound to its own message.
 */
package com.dormeria.feature.messagecenter.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.dormeria.api.models.ApiMessage
import com.dormeria.feature.messagecenter.MessageCenterViewState
import com.dormeria.lib.compose.ScreenContainer
import com.dormeria.lib.compose.theme.themeColors
import com.dormeria.textref.TextRef
import kotlinx.coroutines.flow.Flow

/**
 * Stateless message center: the top bar with "select all", the messages, newest first, and a
 * snackbar for each TextRef from errors. Tapping or swiping an unread message marks it read.
 *
 * Its capture-free composable lambdas are kept once in MessageCenterContentSlots.
 */
@Composable
fun MessageCenterContent(
    state: MessageCenterViewState,
    onBack: () -> Unit,
    onSelectAll: () -> Unit,
    onMessageRead: (ApiMessage) -> Unit,
    errors: Flow<TextRef>,
) = ScreenContainer {
    // remember keeps one host across recompositions, so a snackbar already on screen survives a
    // state change.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Shown one after another; showSnackbar suspends until the snackbar is dismissed.
    LaunchedEffect(errors) {
        // The effect is keyed on errors, so collection restarts whenever a different flow instance
        // is passed in.
        errors.collect { error -> snackbarHostState.showSnackbar(error.toString(context)) }
    }
    Scaffold(
        scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState),
        topBar = { MessageCenterTopAppBar(state.loading, state.hasUnread, onBack, onSelectAll) },
        snackbarHost = MessageCenterContentSlots.snackbarHost,
        backgroundColor = themeColors.background,
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Rows are keyed by id, so each row keeps its own swipe state when a new list replaces
            // the old one or the order changes.
            items(state.messages, key = { it.id }) { message ->
                MessageCenterListItem(message, onMarkRead = { onMessageRead(message) })
            }
        }
    }
}
