/*
 * Hosts the message center as a Compose view and connects it to its view model. The view model's
 * Rx state is copied into a Compose state property, and its errors are queued into a channel that
 * the content reads as a flow. onViewCreated binds both streams and only then asks for a refresh,
 * so the first answer already finds the bindings in place. Taps in the content call back into the
 * view model, and back goes through the navigator.
 */
package com.dormeria.feature.messagecenter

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
import com.dormeria.feature.messagecenter.ui.MessageCenterContent
import com.dormeria.lib.navigator.navigator
import com.dormeria.textref.TextRef
import com.dormeria.utils.binding.bind
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

/** Hosts the message center (MessageCenterContent), opened from the drawer. */
class MessageCenterFragment : Fragment() {
    /**
     * Built by the app-wide view model factory and scoped to this fragment, so it lives on while
     * the view is recreated.
     */
    private val viewModel by viewModels<MessageCenterViewModel> { AppComponent.getInstance().viewModelFactory }

    /** What the content shows; Compose redraws when it changes. */
    var state by mutableStateOf(MessageCenterViewState())
        private set

    /**
     * UNLIMITED, so trySend in the binding always finds room. Errors sent while nothing collects
     * wait in the channel until the content collects them.
     */
    private val errors = Channel<TextRef>(Channel.UNLIMITED)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            // Touches must not reach the screens below.
            isClickable = true
            setContent {
                MessageCenterContent(
                    state = state,
                    onBack = { navigator.navigateBack() },
                    onSelectAll = { viewModel.onSelectAll(state.messages) },
                    onMessageRead = viewModel::onMessageRead,
                    errors = errors.receiveAsFlow(),
                )
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each emitted view state replaces state, which recomposes the content with it.
        viewLifecycleOwner.bind(viewModel.state) { state = it }
        viewLifecycleOwner.bind(viewModel.actionShowError) { errors.trySend(it) }
        // Called after both bindings are in place, so both the loading state and any error from
        // this refresh reach the view.
        viewModel.refresh()
    }

    companion object {
        /**
         * Takes no arguments; everything the screen shows comes from the view model.
         */
        fun newInstance() = MessageCenterFragment()
    }
}
