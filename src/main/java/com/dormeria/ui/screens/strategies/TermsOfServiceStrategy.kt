/*
 * Reacts to changed terms of service: Enabled shows a non-cancelable dialog and Disabled ignores
 * the call. The dialog lets the user open the current terms, whose URL comes from the bootstrap
 * data, or accept them. Accepting sends the user's version with the accepted terms version through
 * updateUser.
 */
package com.dormeria.ui.screens.strategies

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.api.models.ApiUserRequest
import com.dormeria.api.service.Result
import com.dormeria.utils.extensions.openUrl
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.rxkotlin.Singles

sealed class TermsOfServiceStrategy {

    abstract fun showDialog(fragmentManager: FragmentManager)

    object Enabled : TermsOfServiceStrategy() {
        override fun showDialog(fragmentManager: FragmentManager) {
            // Looking up the tag first keeps repeated calls from showing a second dialog while one
            // is attached.
            if (fragmentManager.findFragmentByTag(TermsOfServiceDialog.TAG) == null) {
                TermsOfServiceDialog().show(fragmentManager, TermsOfServiceDialog.TAG)
            }
        }
    }

    object Disabled : TermsOfServiceStrategy() {
        override fun showDialog(fragmentManager: FragmentManager) = Unit
    }
}

/** The terms of service changed: the user reads them and accepts them to go on. */
class TermsOfServiceDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set on the fragment itself, so neither back nor an outside tap dismisses it.
        isCancelable = false
        val graph = BaseComponent.instance
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.terms_of_service_updated_title)
            .setMessage(R.string.terms_of_service_updated_message)
            .setNeutralButton(R.string.terms_of_service_read) { _, _ ->
                graph.bootstrapRepository().bootstrap.subscribe({ requireContext().openUrl(it.termsOfServiceUrl) }, { })
            }
            .setPositiveButton(R.string.terms_of_service_accept) { _, _ ->
                Singles.zip(graph.bootstrapRepository().bootstrap, graph.iokiService().getUser())
                    .flatMap { (bootstrap, user) ->
                        val version = (user as Result.Success).data.version
                        // The accepted terms version comes from bootstrap, and the user's version
                        // is sent back as read. The results and errors of both buttons' requests
                        // are ignored.
                        graph.iokiService().updateUser(ApiUserRequest(version, acceptedTermsOfServiceVersion = bootstrap.termsOfServiceVersion))
                    }
                    .subscribe({ }, { })
            }
            .create()
    }

    companion object {
        const val TAG = "terms_of_service_updated"
    }
}
