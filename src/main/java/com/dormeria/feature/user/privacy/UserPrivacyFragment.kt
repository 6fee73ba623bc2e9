/*
 * Runs the privacy settings screen, with switches for receipts, newsletter, marketing and
 * tracking, a privacy policy note and a hint shown when marketing notifications are off.
 * onViewCreated fits the app bar and bottom spacer to the window edges and tracks the screen. It
 * then calls bindViewModel, which pushes view model state into the views, and bindViews, which
 * sends switch toggles back to the view model. Every toggle is tracked as an analytics event
 * before the view model hears of it. Back navigation, dialogs and errors come from the view model
 * as actions, and dialog button clicks return to it through onEvent.
 */
package com.dormeria.feature.user.privacy

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormeria.feature.user.privacy.databinding.FragmentUserPrivacyBinding
import com.dormeria.feature.user.privacy.model.types.DialogData
import com.dormeria.feature.user.privacy.model.types.SwitchData
import com.dormeria.feature.user.privacy.widgets.SettingsSwitchView
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.Account
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.ui.edgetoedge.Edge
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.applyAccessibilityHeadingTo
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.dpi
import com.dormeria.utils.extensions.openUrl
import com.dormeria.utils.extensions.visible
import com.dormeria.utils.extensions.visibleOrInvisible
import com.dormeria.utils.setAccessibilityRole

public class UserPrivacyFragment : IokiFragment<FragmentUserPrivacyBinding>() {
    /**
     * Built by injectedViewModelFactory and scoped to this fragment, so the same instance outlives
     * view recreation within the fragment.
     */
    private val viewModel by viewModels<UserPrivacyViewModel> { injectedViewModelFactory }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentUserPrivacyBinding =
        FragmentUserPrivacyBinding::inflate

    /**
     * The getter sets the title again on every read and returns the toolbar from the included app
     * bar layout.
     */
    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar.apply {
            setTitle(getString(R.string.privacy_settings))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The app bar takes the top inset and the bottom spacer takes the bottom inset; nothing is
        // applied until build() runs.
        EdgeToEdge(requireActivity().window).apply {
            fit(binding.appBarLayout.appBarLayout) { Edge.Top }
            fit(binding.bottomSpacer) { Edge.Bottom }
            build()
        }
        track(Screen.PrivacySettings)
        bindViewModel(viewModel)
        bindViews(viewModel)
    }

    /**
     * Section titles are announced as headings. The two notes are plain text views with click
     * listeners, so they are given the link role explicitly.
     */
    override fun onSetupAccessibility() {
        applyAccessibilityHeadingTo(
            binding.marketingSectionContainer.marketingSection,
            binding.privacyPolicySectionContainer.privacyPolicySection,
            binding.subscriptionsSectionContainer.receiptsSection,
            binding.trackingSectionContainer.trackingSection
        )

        binding.privacyPolicySectionContainer.privacyPolicyNote.setAccessibilityRole(R.string.accessibility_role_link)
        binding.marketingSectionContainer.marketingNotificationsDisabled.setAccessibilityRole(R.string.accessibility_role_link)
    }

    private fun bindViewModel(viewModel: UserPrivacyViewModel) {
        // The value is destructured into a nullable url. With null, the note turns invisible but
        // keeps its space, and the early return leaves its previous text and listener in place.
        bind(viewModel.privacyPolicyUrl) { (url) ->
            binding.privacyPolicySectionContainer.privacyPolicyNote.visibleOrInvisible(url != null)
            setPrivacyPolicyUrl(url ?: return@bind)
        }

        // A null value hides the receipt switch and returns before setSwitchData, so the hidden
        // view keeps its last checked and progress state.
        bind(viewModel.receipt) { (switchData) ->
            with(binding.subscriptionsSectionContainer.receiptSwitch) {
                visible(switchData != null)
                setSwitchData(this, switchData ?: return@bind)
            }
        }

        bind(viewModel.newsletter) { (switchData) ->
            with(binding.subscriptionsSectionContainer.newsletterSwitch) {
                visible(switchData != null)
                setSwitchData(this, switchData ?: return@bind)
            }
        }

        // This flag drives the whole subscriptions container, apart from the per-switch visibility
        // set by the receipt and newsletter bindings.
        bind(viewModel.subscriptionsContentVisible) { isVisibleValue ->
            binding.subscriptionsSectionContainer.root.visible(isVisibleValue)
        }

        // Here the whole marketing section root is hidden on null, not just the switch.
        bind(viewModel.marketing) { (switchData) ->
            with(binding.marketingSectionContainer.root) {
                visible(switchData != null)
                setSwitchData(
                    binding.marketingSectionContainer.marketingSwitch,
                    switchData ?: return@bind
                )
            }
        }

        bind(viewModel.marketingNotificationsDisabledInfoVisible) { isVisible ->
            binding.marketingSectionContainer.marketingNotificationsDisabled.visible(
                isVisible
            )
            // The hint text and its click listener are rebuilt on every emission, even when the
            // hint is hidden.
            setMarketingNotificationsDisabledText()
            // The hint below the switch takes over the bottom spacing while it is shown
            with(binding.marketingSectionContainer.marketingSwitch) {
                // Only the bottom padding changes. With the hint shown it is 0; with the hint
                // hidden it is 16.dpi, so the switch supplies the section's bottom spacing itself.
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    if (isVisible) {
                        0
                    } else {
                        16.dpi
                    }
                )
            }
        }

        bind(viewModel.tracking) { (switchData) ->
            with(binding.trackingSectionContainer.root) {
                visible(switchData != null)
                setSwitchData(
                    binding.trackingSectionContainer.trackingSwitch,
                    switchData ?: return@bind
                )
            }
        }

        bind(viewModel.actionNavigateBack) {
            navigateBack()
        }

        // Each action opens a new dialog with resolved title, message and two buttons. A button
        // without an event gets a null listener, so tapping it only dismisses the dialog.
        bind(viewModel.actionShowDialog) { dialogData ->
            val context = requireContext()
            MaterialAlertDialogBuilder(context)
                .setTitle(dialogData.title.resolve(context))
                .setMessage(dialogData.message.resolve(context))
                .setPositiveButton(
                    dialogData.positiveButton.title.resolve(context),
                    createClickListener(dialogData.positiveButton)
                )
                .setNegativeButton(
                    dialogData.negativeButton.title.resolve(context),
                    createClickListener(dialogData.negativeButton)
                )
                .show()
        }

        bind(viewModel.actionShowError) { error ->
            showSnackbar(error)
        }
    }

    /**
     * The listener tracks the button's analyticsEvent first and then passes its event to the view
     * model. A button whose event is null gets no listener at all.
     */
    private fun createClickListener(button: DialogData.Button): DialogInterface.OnClickListener? = if (button.event != null) {
        DialogInterface.OnClickListener { _, _ ->
            track(button.analyticsEvent)
            viewModel.onEvent(button.event)
        }
    } else {
        null
    }

    private fun bindViews(viewModel: UserPrivacyViewModel) {
        // Each switch listener tracks an On or Off event that matches isChecked and then forwards
        // the new value to its view model handler.
        binding.subscriptionsSectionContainer.receiptSwitch.setOnCheckedChangeListener { isChecked ->
            track(if (isChecked) Account.Permission.ReceiptsToggleOn else Account.Permission.ReceiptsToggleOff)
            viewModel.onReceiptChecked(isChecked)
        }

        binding.subscriptionsSectionContainer.newsletterSwitch.setOnCheckedChangeListener { isChecked ->
            track(if (isChecked) Account.Permission.NewsletterToggleOn else Account.Permission.NewsletterToggleOff)
            viewModel.onNewsletterChecked(isChecked)
        }

        binding.marketingSectionContainer.marketingSwitch.setOnCheckedChangeListener { isChecked ->
            track(if (isChecked) Account.Permission.PromoToggleOn else Account.Permission.PromoToggleOff)
            viewModel.onMarketingChecked(isChecked)
        }

        binding.trackingSectionContainer.trackingSwitch.setOnCheckedChangeListener { isChecked ->
            track(if (isChecked) Account.Permission.AnalyticsToggleOn else Account.Permission.AnalyticsToggleOff)
            viewModel.onTrackingChecked(isChecked)
        }
    }

    /**
     * The back tap is tracked before the navigator pops the screen.
     */
    private fun navigateBack() {
        track(Account.Permission.BackCtaTap)
        navigator.navigateBack()
    }

    /**
     * Copies both flags from SwitchData onto the view. Checked state and progress indicator are
     * set independently.
     */
    private fun setSwitchData(settingsSwitchView: SettingsSwitchView, switchData: SwitchData) {
        settingsSwitchView.setChecked(switchData.enabled)
        settingsSwitchView.setProgressVisible(switchData.progressVisible)
    }

    private fun setPrivacyPolicyUrl(privacyPolicyUrl: String) {
        val privacyPolicyNote = resources.getString(R.string.privacy_policy_note)
        val privacyPolicy = resources.getString(R.string.privacy_policy)
        // Builds "<note> <policy>." with only the policy words coloured. SPAN_INCLUSIVE_EXCLUSIVE
        // leaves the span's end exclusive, so the trailing "." added next stays uncoloured.
        val spanned = SpannableStringBuilder()
            .append("$privacyPolicyNote ")
            .append(
                privacyPolicy,
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.onBackgroundSecondary)),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            .append(".")

        binding.privacyPolicySectionContainer.privacyPolicyNote.text = spanned
        // The tap is handled by the view's own click listener and not by a URL span. Tapping
        // anywhere on the note tracks PrivacyCtaTap and opens the url captured when this method
        // ran.
        binding.privacyPolicySectionContainer.privacyPolicyNote.movementMethod = LinkMovementMethod.getInstance()
        binding.privacyPolicySectionContainer.privacyPolicyNote.setOnClickListener {
            track(Account.Permission.PrivacyCtaTap)
            it.context.openUrl(privacyPolicyUrl)
        }
    }

    /**
     * Follows the same note-plus-coloured-words pattern as the privacy policy text. A tap anywhere
     * on the hint is handled by GoToAppNotificationsClickListener.
     */
    private fun setMarketingNotificationsDisabledText() {
        val notificationOffNote = resources.getString(R.string.privacy_discounts_promotions_notification_disabled)
        val notificationSettings = resources.getString(R.string.privacy_discounts_promotions_notification_phone_settings)
        val spanned = SpannableStringBuilder()
            .append("$notificationOffNote ")
            .append(
                notificationSettings,
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.onBackgroundSecondary)),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            .append(".")

        binding.marketingSectionContainer.marketingNotificationsDisabled.text = spanned
        binding.marketingSectionContainer.marketingNotificationsDisabled.movementMethod = LinkMovementMethod.getInstance()
        binding.marketingSectionContainer.marketingNotificationsDisabled.setOnClickListener(
            GoToAppNotificationsClickListener()
        )
    }

    public companion object {

        /**
         * Takes no arguments, because all state comes from the injected view model.
         */
        public fun newInstance(): UserPrivacyFragment =
            UserPrivacyFragment()
    }
}
