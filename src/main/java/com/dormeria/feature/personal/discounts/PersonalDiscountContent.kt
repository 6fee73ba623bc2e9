/*
 * Renders the passes screen from PersonalDiscountsViewModel. Its Rx state and progress streams
 * become Compose state, each pass becomes a radio row, and the buy button starts the purchase. A
 * row tap records a tracking event and passes the pass id to the view model. The new state that
 * follows carries that id as selectedPassId, which checks the row. Errors from the view model are
 * collected in a LaunchedEffect and shown one at a time in a snackbar below the button.
 */
package com.dormeria.feature.personal.discounts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.RadioButton
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.google.accompanist.insets.navigationBarsPadding
import com.dormeria.lib.compose.ScreenContainer
import com.dormeria.lib.compose.composables.TopAppBar
import com.dormeria.lib.compose.composables.list.ListCaption
import com.dormeria.lib.compose.composables.textRef
import com.dormeria.lib.tracking.event.Payment
import com.dormeria.lib.tracking.track
import kotlinx.coroutines.rx2.asFlow

/** The passes on offer, one to pick, and the button that buys it; errors show as snackbars. */
@Composable
fun PersonalDiscountContent(
    viewModel: PersonalDiscountsViewModel,
    onClickBack: () -> Unit,
) = ScreenContainer {
    // remember(viewModel) keeps one converted flow per view model, so recomposition does not
    // subscribe again. The default state shows an empty list until the first emission arrives.
    val state by remember(viewModel) { viewModel.state.asFlow() }.collectAsState(PersonalDiscountsState())
    // Starts false. It drives both the top bar's progress indicator and the buy button's enabled
    // flag.
    val busy by remember(viewModel) { viewModel.progressVisible.asFlow() }.collectAsState(false)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
    ) {
        TopAppBar(title = stringResource(R.string.payment_passes), onClickNavigation = onClickBack, showProgress = busy)
        // weight(1f) gives the scrolling list all the height the bar and the button leave, which
        // keeps the button pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            ListCaption(stringResource(R.string.passes_on_offer))
            // Rows follow the order of state.passes. A pass is checked only when its id equals
            // selectedPassId, so at most one row shows as selected.
            state.passes.forEach { pass ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(selected = pass.id == state.selectedPassId, role = Role.RadioButton) {
                            track(Payment.Passes.SelectedTap)
                            viewModel.onPassSelected(pass.id)
                        }
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onClick = null leaves the radio button passive. The row's selectable
                    // modifier handles taps and acts as one radio item for accessibility.
                    RadioButton(selected = pass.id == state.selectedPassId, onClick = null)
                    Column(modifier = Modifier.padding(start = 16.dp)) {
                        Text(pass.title)
                        Text(textRef(pass.subtitle))
                    }
                }
            }
        }
        // Enabled only when a pass is picked and nothing is running. It is disabled before the
        // first pick and while busy is true.
        Button(
            onClick = {
                track(Payment.Passes.BuyCtaTap)
                viewModel.onBuyClicked()
            },
            enabled = state.selectedPassId != null && !busy,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
        ) {
            Text(stringResource(R.string.payment_buy_now))
        }
        val snackbarHostState = remember { SnackbarHostState() }
        SnackbarHost(hostState = snackbarHostState)
        val context = LocalContext.current
        LaunchedEffect(viewModel) {
            // Keyed on viewModel, so collection lasts while this view model is shown. showSnackbar
            // suspends until the snackbar closes, so later errors wait their turn.
            viewModel.actionShowError.asFlow().collect { snackbarHostState.showSnackbar(it.resolve(context)) }
        }
    }
}
