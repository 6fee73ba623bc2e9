/*
 * Shows a screen where the user grants or denies tracking, forwarding both buttons and the back
 * key to TrackingPrimerViewModel and drawing its state. In onViewCreated the bottom edge is fitted
 * to the window insets, then the click listeners are set and the view-model streams are bound.
 * Those streams close the workflow, set up the privacy link, enable or disable the buttons, and
 * show error snackbars. The retrySnackbar field is shared state: the isRetryShown binding reads it
 * and clears it to decide whether to build, keep or dismiss the indefinite retry snackbar.
 */
package com.dormeria.lib.tracking.primer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.fragment.app.viewModels
import com.google.android.material.snackbar.Snackbar
import com.dormeria.lib.navigator.getNavigator
import com.dormeria.lib.tracking.track
import com.dormeria.lib.tracking.event.Dialog
import com.dormeria.lib.tracking.primer.databinding.FragmentTrackingPrimerBinding
import com.dormeria.textref.TextRef
import com.dormeria.ui.edgetoedge.Edge
import com.dormeria.ui.edgetoedge.edgeToEdge
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.widgets.createSnackbar
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.openUrl
import com.dormeria.utils.setAccessibilityHeadingCompat
import com.dormeria.utils.setAccessibilityRole

class TrackingPrimerFragment : IokiFragment<FragmentTrackingPrimerBinding>(), BackPressSupport {
    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentTrackingPrimerBinding =
        FragmentTrackingPrimerBinding::inflate
    /**
     * The factory is passed in so the view model is built with TrackingPrimerViewModelFactory
     * instead of the default no-argument factory.
     */
    private val viewModel by viewModels<TrackingPrimerViewModel> { TrackingPrimerViewModelFactory() }
    /**
     * Null when no retry snackbar is showing. The isRetryShown binding checks it so that a true
     * emission builds a snackbar only when none is held.
     */
    private var retrySnackbar: Snackbar? = null

    override val drawerLayoutEnabled = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().window.edgeToEdge {
            fit(view) { Edge.Bottom }
        }
        bindViews()
        viewModel.bind()
    }

    private fun TrackingPrimerViewModel.bind() {
        // Leaving finishes the navigator's workflow instead of popping only this fragment.
        bind(actionLeaveScreen) { getNavigator().finishWorkflow() }
        // Each emitted url replaces the click listener, so a tap opens the latest url and logs the
        // tap first.
        bind(privacyPolicyUrl) { url ->
            binding.privacyPolicyLink.setText(getString(R.string.tracking_primer_privacy_policy))
            binding.privacyPolicyLink.setOnClickListener {
                track(Dialog.Analytics.PrivacyCtaTap)
                activity?.openUrl(url)
            }
        }
        // Both buttons follow one flag, so they are always enabled or disabled together.
        bind(isInteractionEnabled) { isInteractionEnabled ->
            binding.grantButton.isEnabled = isInteractionEnabled
            binding.denyButton.isEnabled = isInteractionEnabled
        }
        bind(actionShowError) { showSnackbar(it) }
        bind(isRetryShown) { isRetryShown ->
            if (isRetryShown && retrySnackbar == null) {
                // Built only when none is showing. It stays until a retry tap or until isRetryShown
                // changes.
                retrySnackbar = createSnackbar(
                    text = TextRef.stringRes(R.string.common_error),
                    duration = Snackbar.LENGTH_INDEFINITE,
                    dismissText = TextRef.stringRes(R.string.common_retry),
                    dismissAction = { onRetryClicked() },
                )
                retrySnackbar?.show()
            } else {
                // Any false emission dismisses and forgets the snackbar, so a later true builds a
                // fresh one.
                retrySnackbar?.dismiss()
                retrySnackbar = null
            }
        }
    }

    override fun onSetupAccessibility() {
        // The focus event on the title makes screen readers start at the heading.
        binding.titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        binding.titleTextView.setAccessibilityHeadingCompat()
        binding.privacyPolicyLink.setAccessibilityRole(R.string.accessibility_role_link)
    }

    private fun bindViews() {
        binding.denyButton.setOnClickListener { viewModel.onNoClicked() }
        binding.grantButton.setOnClickListener { viewModel.onGrantClicked() }
    }

    override fun onBackPressed(): Boolean {
        // Back counts as declining; the event is always consumed
        viewModel.onNoClicked()
        return true
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle setup.
         */
        fun newInstance() = TrackingPrimerFragment()
    }
}
