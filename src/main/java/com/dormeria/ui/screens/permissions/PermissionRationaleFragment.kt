/*
 * Shows a screen that explains a permission and offers a grant button and a later button; each tap
 * logs a tracking event and then calls the view model. The fragment observes the view model's
 * onPermissionCompleted and ends the navigator workflow when it emits. An activity result with
 * request code 1 also ends the workflow. The root view is padded at top and bottom inside an
 * edge-to-edge window when the view is created.
 */
package com.dormeria.ui.screens.permissions

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.dormeria.databinding.FragmentPermissionBinding
import com.dormeria.lib.navigator.getNavigator
import com.dormeria.lib.tracking.event.Dialog
import com.dormeria.lib.tracking.track
import com.dormeria.ui.edgetoedge.edgeToEdge
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.screens.strategies.IokiStrategy
import com.dormeria.utils.binding.bind
import io.reactivex.disposables.CompositeDisposable

class PermissionRationaleFragment : IokiFragment<FragmentPermissionBinding>() {

    private val viewModel: PermissionRationaleViewModel by viewModels { PermissionRationaleViewModelFactory() }

    override val disabledStrategies: List<IokiStrategy> = listOf(IokiStrategy.TermsOfService)
    override val drawerLayoutEnabled: Boolean = false

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentPermissionBinding
        get() = FragmentPermissionBinding::inflate

    val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().window.edgeToEdge {
            fit(view) {
                paddingTop()
                paddingBottom()
            }
        }

        binding.okButton.setOnClickListener {
            track(Dialog.Location.GrantCtaTap)
            // The view model gets the host activity, not this fragment.
            viewModel.requestPermission(requireActivity())
        }

        binding.laterButton.setOnClickListener {
            track(Dialog.Location.LaterCtaTap)
            viewModel.onLaterClicked()
        }

        bindViewModel(viewModel)
    }

    private fun bindViewModel(viewModel: PermissionRationaleViewModel) = viewModel.run {
        // Binding with this fragment as owner ties the observation to its lifecycle, so each
        // emission after that ends the workflow.
        bind(this@PermissionRationaleFragment, onPermissionCompleted) {
            getNavigator().finishWorkflow()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the permission request started from this screen
        if (requestCode == 1) {
            // resultCode and data are not checked, so the workflow ends whether or not the result
            // reports success.
            getNavigator().finishWorkflow()
        } else {
            // Any other request code goes to the default handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        fun newInstance() = PermissionRationaleFragment()
    }
}
