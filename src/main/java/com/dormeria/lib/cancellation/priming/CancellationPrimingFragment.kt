/*
 * Shows a cancellation message screen that offers either a plain OK action or a button that opens
 * an external app through a URI, depending on whether a URI argument was supplied. The companion
 * factories set the arguments, and onViewCreated reads them to choose which group of views to
 * show. Every exit goes through navigateBack: the OK and close buttons and the system back press.
 * The flag chosen by the factory then decides whether the whole workflow finishes or only this
 * screen is popped.
 */
package com.dormeria.lib.cancellation.priming

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dormeria.lib.cancellation.priming.databinding.FragmentCancellationPrimingBinding
import com.dormeria.lib.navigator.getNavigator
import com.dormeria.lib.tracking.event.Dialog
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.widgets.createSnackbar
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.extensions.FragmentNullableArgumentDelegate
import com.dormeria.utils.extensions.setText
import com.dormeria.utils.extensions.visible
import com.dormeria.utils.focusForAccessibility

class CancellationPrimingFragment :
    IokiFragment<FragmentCancellationPrimingBinding>(),
    BackPressSupport {

    /**
     * These are written only by the companion factories before the fragment is shown. They are
     * read later in initView, in the open-app click handler and in navigateBack.
     */
    private var messageArg by FragmentArgumentDelegate<TextRef>()
    private var publicTransportUriArg by FragmentNullableArgumentDelegate<Uri?>()
    private var finishesWorkflow by FragmentArgumentDelegate<Boolean>()

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentCancellationPrimingBinding = FragmentCancellationPrimingBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdge(requireActivity().window).apply {
            fit(view)
            build()
        }
        initView()
        bindViews()
        view.focusForAccessibility()
    }

    /**
     * Returning true consumes the back press, so default back handling does not run. Back then
     * follows the same workflow-or-pop rule as the buttons.
     */
    override fun onBackPressed(): Boolean {
        navigateBack()
        return true
    }

    private fun initView() {
        binding.messageView.setText(messageArg)
        // Exactly one group is visible. A non-null URI shows the open-app group, and null shows
        // the OK group.
        binding.openAppGroup.visible(publicTransportUriArg != null)
        binding.okGroup.visible(publicTransportUriArg == null)
    }

    private fun bindViews() {
        binding.okButton.setOnClickListener {
            track(Dialog.NoVehicle.OkCtaTap)
            navigateBack()
        }
        binding.closeButton.setOnClickListener {
            track(Dialog.NoVehicle.CancelCtaTap)
            navigateBack()
        }
        binding.openAppButton.setOnClickListener {
            track(Dialog.NoVehicle.OpenAppCtaTap)
            // With a null URI the tap is only tracked, though the open-app group is hidden in that
            // case anyway.
            publicTransportUriArg?.also {
                val intent = Intent(Intent.ACTION_VIEW).also { intent -> intent.data = it }
                try {
                    startActivity(intent)
                } catch (exception: ActivityNotFoundException) {
                    createSnackbar(
                        text = TextRef.stringRes(R.string.cancellation_pt_app_missing),
                        dismissText = TextRef.stringRes(R.string.common_ok)
                    )?.show()
                }
            }
        }
    }

    private fun navigateBack() {
        // This is true only for instances made by newInstanceFinishingWorkflow.
        if (finishesWorkflow) {
            getNavigator().finishWorkflow()
        } else {
            getNavigator().navigateBack()
        }
    }

    companion object {
        fun newInstanceFinishingWorkflow(message: TextRef, publicTransportUri: Uri? = null): CancellationPrimingFragment =
            CancellationPrimingFragment().apply {
                messageArg = message
                publicTransportUriArg = publicTransportUri
                finishesWorkflow = true
            }

        fun newInstance(message: TextRef, publicTransportUri: Uri? = null): CancellationPrimingFragment =
            CancellationPrimingFragment().apply {
                messageArg = message
                publicTransportUriArg = publicTransportUri
                finishesWorkflow = false
            }
    }
}
