/*
 * Renders the account management screen from a ViewState: a top bar, then, once loading ends, a
 * scrollable list of account data, an optional concessionary fare section, an optional privacy
 * section and a delete-account button. Every user action goes out as a ClickEvent through the
 * single onViewClicked callback, so the caller owns all behaviour. The only state kept here is the
 * scroll position, the delete-dialog flag and the snackbar host. Errors arrive as a Flow of
 * TextRef, and each one is shown in a snackbar. The private ListItem overload adapts plain strings
 * to the library list item and decides which line gets button semantics.
 */
package com.dormeria.ui.screens.account.manage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.google.accompanist.insets.navigationBarsPadding
import com.dormeria.R
import com.dormeria.lib.compose.ScreenContainer
import com.dormeria.lib.compose.composables.TextButton
import com.dormeria.lib.compose.composables.TextButtonInDialog
import com.dormeria.lib.compose.composables.TopAppBar
import com.dormeria.lib.compose.composables.list.ListCaption
import com.dormeria.lib.compose.composables.list.ListItem
import com.dormeria.lib.compose.composables.textRef
import com.dormeria.lib.compose.composables.textRefOrNull
import com.dormeria.lib.tracking.event.Account
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.account.manage.actions.ConcessionaryFare
import com.dormeria.utils.forceLeftToRight
import kotlinx.coroutines.flow.Flow

@Composable
fun ManageAccountContent(
    state: ViewState,
    onViewClicked: (ClickEvent) -> Unit,
    errors: Flow<TextRef>,
) = ScreenContainer {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
    ) {
        TopAppBar(
            title = stringResource(R.string.nav_item_account),
            onClickNavigation = { onViewClicked(ClickEvent.OnBackPressed) },
            showProgress = state.loading,
        )
        // While loading, only the top bar with its progress indicator and the snackbar host are
        // composed. Because the scroll state and delete-dialog flag are remembered inside this
        // branch, both are discarded and reset whenever loading turns true again.
        if (!state.loading) {
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .verticalScroll(scrollState)
                    .padding(top = 8.dp),
            ) {
                ListCaption(stringResource(R.string.account_data))

                // Here a secondary line can be present, and the helper ListItem then gives the
                // Button role to that line rather than the title, since the second line is read
                // out last.
                ListItem(
                    modifier = Modifier.clickable(
                        onClickLabel = stringResource(R.string.account_accessibility_name_click_action_callout),
                        role = Role.Button,
                        onClick = { onViewClicked(ClickEvent.OnNamePressed) },
                    ),
                    icon = R.drawable.ic_account_circle,
                    text = state.fullName,
                    secondaryText = state.customerId.textRefOrNull(),
                )
                // This row has no secondary line, so the helper puts the Button role on the
                // phone-number title itself.
                ListItem(
                    modifier = Modifier.clickable(
                        onClickLabel = stringResource(R.string.account_accessibility_phonennumber_click_action_callout),
                        role = Role.Button,
                        onClick = { onViewClicked(ClickEvent.OnPhoneNumberPressed) },
                    ),
                    icon = R.drawable.ic_phone,
                    text = state.phoneNumber.forceLeftToRight(),
                )
                val emailModifier = Modifier.clickable(
                    onClickLabel = stringResource(R.string.account_accessibility_email_click_action_callout),
                    role = Role.Button,
                    onClick = { onViewClicked(ClickEvent.OnEmailPressed) },
                )
                ListItem(
                    modifier = emailModifier,
                    icon = R.drawable.ic_mail,
                    text = textRef(state.emailText),
                    secondaryText = when (state.showEmailConfirmationText) {
                        true -> stringResource(R.string.account_please_confirm_email)
                        false -> null
                    },
                )
                // The whole section, caption included, is skipped when concessionaryFare is null.
                // Applied rows have no click modifier, while a NotApplied row is clickable and
                // forwards its supportEmail inside the event.
                state.concessionaryFare?.let { concessionaryFare ->
                    ListCaption(stringResource(R.string.concessionary_fare_title))
                    when (concessionaryFare) {
                        is ConcessionaryFare.Applied -> {
                            ConcessionaryFareAppliedListItem(concessionaryFare)
                        }

                        is ConcessionaryFare.NotApplied -> {
                            ConcessionaryFareNotAppliedListItem(concessionaryFare, onViewClicked)
                        }
                    }
                }
                if (state.showPermissionCenter) {
                    ListCaption(stringResource(R.string.privacy_data_protection))

                    ListItem(
                        modifier = Modifier.clickable(
                            role = Role.Button,
                            onClick = { onViewClicked(ClickEvent.OnPrivacyPolicyPressed) },
                        ),
                        icon = R.drawable.ic_lock,
                        text = stringResource(R.string.privacy_policy_settings),
                    )
                }

                Spacer(Modifier.weight(1f))
                // The delete button only opens this dialog. OnDeleteUserPressed is sent solely
                // from the dialog's confirm button.
                val showDeleteDialog = remember { mutableStateOf(false) }
                if (showDeleteDialog.value) {
                    DeleteConfirmationDialog(onViewClicked, { showDeleteDialog.value = false })
                }
                TextButton(
                    text = stringResource(R.string.account_deletion),
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .align(Alignment.CenterHorizontally),
                    onClick = { showDeleteDialog.value = true },
                )
            }
        }

        // Remembered so queued snackbars survive recomposition. The host is placed after the list
        // inside the outer Column.
        val snackbarHostState = remember { SnackbarHostState() }
        SnackbarHost(hostState = snackbarHostState)
        val context = LocalContext.current
        // Keyed on Unit, the collection starts once and keeps the first `errors` flow and context
        // even if later recompositions pass new ones. showSnackbar suspends until the current
        // snackbar is gone, so errors are shown one after another.
        LaunchedEffect(Unit) {
            errors.collect { error ->
                snackbarHostState.showSnackbar(error.toString(context))
            }
        }
    }
}

/**
 * singleLineSecondaryText is true when there is no subtitle or the resolved subtitle has no '\n'.
 * For example, a subtitle "Valid\nStudent" gives false, so both of its lines can show.
 */
@Composable
private fun ConcessionaryFareAppliedListItem(applied: ConcessionaryFare.Applied) = ListItem(
    icon = R.drawable.ic_stars,
    text = textRef(applied.title),
    secondaryText = applied.subtitle?.let { textRef(it) },
    singleLineSecondaryText = applied.subtitle?.let { !textRef(it).contains('\n') } ?: true,
)

/**
 * There is no secondary text, so the title line takes the Button role. The click sends
 * OnConcessionaryFarePressed carrying this fare's supportEmail.
 */
@Composable
private fun ConcessionaryFareNotAppliedListItem(
    notApplied: ConcessionaryFare.NotApplied,
    onViewClicked: (ClickEvent) -> Unit,
) = ListItem(
    modifier = Modifier.clickable(
        role = Role.Button,
        onClick = { onViewClicked(ClickEvent.OnConcessionaryFarePressed(notApplied.supportEmail)) },
    ),
    icon = R.drawable.ic_stars,
    text = stringResource(R.string.concessionary_fare_caption),
    singleLineSecondaryText = false,
)

@Composable
private fun DeleteConfirmationDialog(
    onViewClicked: (ClickEvent) -> Unit,
    onDialogShouldClose: () -> Unit,
) {
    // Confirm tracks DeleteCtaTap, sends the delete event and then closes the dialog. Cancel
    // tracks CancelCtaTap and closes it. Dismissing by tapping outside or pressing back only
    // closes it, with no tracking event.
    AlertDialog(
        onDismissRequest = onDialogShouldClose,
        confirmButton = {
            TextButtonInDialog(
                onClick = {
                    track(Account.Delete.DeleteCtaTap)
                    onViewClicked(ClickEvent.OnDeleteUserPressed)
                    onDialogShouldClose.invoke()
                },
                text = stringResource(R.string.common_delete),
            )
        },
        dismissButton = {
            TextButtonInDialog(
                onClick = {
                    track(Account.Delete.CancelCtaTap)
                    onDialogShouldClose.invoke()
                },
                text = stringResource(R.string.common_cancel),
            )
        },
        title = { Text(text = stringResource(R.string.account_deletion)) },
        text = { Text(text = stringResource(R.string.account_deletion_confirmation)) },
    )
}

/**
 * Because text is a String here and a composable slot in the library version, this call resolves
 * to the library ListItem. It wraps each string in Text and applies the same modifier and line
 * setting.
 */
@Composable
private fun ListItem(
    modifier: Modifier = Modifier,
    icon: Int,
    text: String,
    secondaryText: String? = null,
    singleLineSecondaryText: Boolean = true,
) = ListItem(
    modifier = modifier,
    icon = icon,
    // Only the line that is read out last is announced as a button
    text = { Text(text = text, modifier = if (secondaryText != null) Modifier else Modifier.semantics { role = Role.Button }) },
    secondaryText = if (secondaryText != null) {
        { Text(text = secondaryText, modifier = Modifier.semantics { role = Role.Button }) }
    } else {
        // Passing null leaves the library item with no second line at all, instead of an empty
        // one.
        null
    },
    singleLineSecondaryText = singleLineSecondaryText,
)
