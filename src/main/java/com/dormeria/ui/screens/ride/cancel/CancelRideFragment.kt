/*
 * Shows the cancel screen for one ride and passes the ride id from the fragment argument to the
 * view model factory. On view creation it wires the buttons and the reason dropdown to view model
 * calls. It then subscribes to the view model streams for text, progress, button state, reasons,
 * the retry dialog, errors and completion. The latest fee flag is cached so that button taps can
 * send the matching tracking event. A completed signal finishes the workflow, and the retry dialog
 * is replaced on each new text and closed when the view goes away.
 */
package com.dormeria.ui.screens.ride.cancel

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormeria.R
import com.dormeria.databinding.FragmentRideCancelBinding
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.RideCancel
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.extensions.setText
import com.dormeria.utils.extensions.setTextAndVisibility
import com.dormeria.utils.extensions.visible
import com.dormeria.utils.focusForAccessibility
import se.gustavkarlsson.koptional.Optional

class CancelRideFragment : IokiFragment<FragmentRideCancelBinding>() {

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentRideCancelBinding =
        FragmentRideCancelBinding::inflate

    /**
     * This must be set through newInstance before viewModel is first read, because the factory
     * lambda reads it at that point.
     */
    private var rideIdArg: String by FragmentArgumentDelegate()

    private val viewModel by viewModels<CancelRideViewModel> { CancelRideViewModelFactory(rideIdArg) }

    /**
     * Keeps a reference to the open retry dialog so it can be dismissed before a new one is shown
     * and when the view is destroyed.
     */
    private var dialog: AlertDialog? = null

    /**
     * Lazy because requireContext() throws before the fragment is attached.
     */
    private val cancellationReasonsAdapter: ArrayAdapter<String> by lazy {
        ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line)
    }

    /**
     * Stays null until the view model first emits, and the tap handlers send no tracking event
     * while it is null.
     */
    private var hasFee: Boolean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdge(requireActivity().window).run {
            fit(view) { fitPadding() }
            build()
        }
        viewModel.run {
            bindViews()
            bindViewModel()
        }
        view.focusForAccessibility()
    }

    /**
     * The dialog is dismissed before super so that it is not left showing after its view is torn
     * down.
     */
    override fun onDestroyView() {
        closeRetryDialog()
        super.onDestroyView()
    }

    private fun CancelRideViewModel.bindViews() {
        binding.cancelButton.setOnClickListener {
            // The qualifier is needed because inside this extension the bare name hasFee would
            // resolve to the view model's Observable.
            this@CancelRideFragment.hasFee?.let {
                if (it) {
                    track(RideCancel.Dialog.CancelWithFeeTap)
                } else {
                    track(RideCancel.Dialog.CancelWithoutFeeTap)
                }
            }
            cancelRide()
        }
        binding.backButton.setOnClickListener {
            this@CancelRideFragment.hasFee?.let {
                if (it) {
                    track(RideCancel.Dialog.BackWithFeeTap)
                } else {
                    track(RideCancel.Dialog.BackWithoutFeeTap)
                }
            }
            navigateBack()
        }
        binding.cancellationReasonOptions.apply {
            setAdapter(cancellationReasonsAdapter)
            // The position indexes the adapter, which holds the last non-empty reason list in the
            // order it was emitted.
            setOnItemClickListener { _, _, position, _ ->
                cancellationReasonSelected(position)
            }
        }

        (requireView() as ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    private fun CancelRideViewModel.bindViewModel() {
        bind(this@CancelRideFragment, infoMessageText) {
            binding.infoMessageView.setTextAndVisibility(it)
        }
        bind(this@CancelRideFragment, progressVisible) {
            binding.progressBar.visible(it)
        }
        bind(this@CancelRideFragment, cancelButtonText) {
            binding.cancelButton.setText(it)
        }
        bind(this@CancelRideFragment, cancelButtonEnabled) {
            binding.cancelButton.isEnabled = it
        }
        // An empty list only hides the reason section and leaves the old adapter items in place. A
        // non-empty list replaces the items and sets the info image's vertical bias to 0.2.
        bind(this@CancelRideFragment, cancellationReasons) {
            if (it.isNotEmpty()) {
                cancellationReasonsAdapter.clear()
                cancellationReasonsAdapter.addAll(it)
                with(binding.infoImage) {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.verticalBias = 0.2f
                    // Assigning the params back requests a new layout, so the changed bias takes
                    // effect.
                    layoutParams = params
                }
            }
            binding.cancellationReason.visible(it.isNotEmpty())
        }
        bind(this@CancelRideFragment, retryDialogText) {
            setRetryDialogTextAndVisibility(it)
        }
        bind(this@CancelRideFragment, error) {
            showSnackbar(it)
        }
        bind(this@CancelRideFragment, completed) {
            onRideCancelled()
        }
        bind(this@CancelRideFragment, hasFee) {
            this@CancelRideFragment.hasFee = it
        }
    }

    /**
     * The current dialog is closed first, so an empty Optional just hides it. A present text opens
     * a new dialog whose yes button reloads the data and whose no button leaves the screen.
     */
    private fun setRetryDialogTextAndVisibility(dialogText: Optional<TextRef>) {
        closeRetryDialog()
        dialogText.ifPresent { text ->
            dialog = with(requireContext()) {
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.ride_cancel_ongoing_confirm)
                    .setMessage(text.resolve(this))
                    .setPositiveButton(R.string.common_yes) { _, _ -> viewModel.refreshData() }
                    .setNegativeButton(R.string.common_no) { _, _ -> navigateBack() }
                    .show()
            }
        }
    }

    private fun closeRetryDialog() {
        dialog?.let {
            // The reference is cleared after dismissing, so later calls do nothing.
            it.dismiss()
            dialog = null
        }
    }

    private fun navigateBack() {
        navigator.navigateBack()
    }

    private fun onRideCancelled() {
        navigator.finishWorkflow()
    }

    companion object {

        /**
         * The ride id is stored as a fragment argument here, where the view model factory reads
         * it.
         */
        fun newInstance(rideId: String) = CancelRideFragment().apply {
            rideIdArg = rideId
        }
    }
}
