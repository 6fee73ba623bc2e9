/*
 * Shows the account screen as Compose content and connects it to ManageAccountViewModel. The view
 * model's state and error messages flow in, and taps flow out through onViewClicked. The state is
 * held in a Compose state property, so each new value redraws the content. Errors pass through a
 * channel that the content reads as a flow. The details are loaded again each time the view is
 * created.
 */
package com.dormeria.ui.screens.account.manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dormeria.dagger.component.AppComponent
import com.dormeria.feature.user.privacy.UserPrivacyFragment
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.Account
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.account.concessionary.ConcessionaryFareFragment
import com.dormeria.utils.binding.bind
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Hosts the account screen (ManageAccountContent). Editing the name, phone number and email
 * address needs screens that are not part of this build, so those taps are only tracked.
 */
class ManageAccountFragment : Fragment() {
    /**
     * Built by the app graph's view model factory and scoped to this fragment. It survives view
     * re-creation and keeps the last loaded state.
     */
    private val viewModel by viewModels<ManageAccountViewModel> { AppComponent.getInstance().viewModelFactory }

    /** What the content shows; Compose redraws when it changes. */
    var state by mutableStateOf(ViewState())
        /**
         * Only the view model's state stream assigns it, so the content always shows what the view
         * model last sent.
         */
        private set

    /**
     * Unbounded, so trySend never fails for lack of room. Each message is received once by the
     * flow, even when it arrives before the content starts collecting.
     */
    private val errors = Channel<TextRef>(Channel.UNLIMITED)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            // Touches must not reach the screens below.
            isClickable = true
            setContent { ManageAccountContent(state, ::onViewClicked, errors.receiveAsFlow()) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.bind(viewModel.state) { state = it }
        viewLifecycleOwner.bind(viewModel.actionShowError) { errors.trySend(it) }
        // Runs on every view creation, for example after a configuration change, so the shown
        // details are fetched again.
        viewModel.refresh()
    }

    private fun onViewClicked(event: ClickEvent) {
        when (event) {
            ClickEvent.OnBackPressed -> {
                track(Account.BackCtaTap)
                navigator.navigateBack()
            }
            ClickEvent.OnNamePressed -> track(Account.EditNameCtaTap)
            ClickEvent.OnPhoneNumberPressed -> track(Account.EditNumberCtaTap)
            ClickEvent.OnEmailPressed -> track(Account.EditMailCtaTap)
            ClickEvent.OnPrivacyPolicyPressed -> {
                track(Account.PermissionCtaTap)
                navigator.navigateTo(UserPrivacyFragment.newInstance())
            }
            // Not tracked here. The view model shows loading and clears the authorization once the
            // server has deleted the account.
            ClickEvent.OnDeleteUserPressed -> viewModel.onDeleteUser()
            is ClickEvent.OnConcessionaryFarePressed -> {
                track(Account.ConcessionCtaTap)
                navigator.navigateTo(ConcessionaryFareFragment.newInstance(event.supportEmail))
            }
        }
    }

    companion object {
        fun newInstance() = ManageAccountFragment()
    }
}
