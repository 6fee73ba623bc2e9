/*
 * Screen that offers a concessionary fare application by email. It is created with a support
 * address, titles its toolbar and sets up edge-to-edge fitting. Its apply button tracks the tap
 * and then opens an email to that address with a prefilled subject and body, showing a snackbar if
 * the email fallback lambda runs.
 */
package com.dormeria.ui.screens.account.concessionary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.dormeria.R
import com.dormeria.databinding.FragmentConcessionaryFareBinding
import com.dormeria.lib.tracking.event.Account
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.edgetoedge.Edge
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.sendEmail

class ConcessionaryFareFragment :
    IokiFragment<FragmentConcessionaryFareBinding>(),
    BackPressSupport {
    private var supportEmailArg: String by FragmentArgumentDelegate()

    companion object {
        // Set the support address through newInstance, because supportEmailArg is read from the
        // delegate when the apply button is tapped.
        fun newInstance(supportEmail: String) = ConcessionaryFareFragment().apply {
            this.supportEmailArg = supportEmail
        }
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentConcessionaryFareBinding =
        FragmentConcessionaryFareBinding::inflate

    /**
     * The getter re-reads the binding and resets the title on every access; the base class reads
     * it once in onViewCreated to decide whether to show a back arrow.
     */
    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar.apply {
            setTitle(getString(R.string.concessionary_fare_caption))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Top inset fitting goes to the app bar and bottom inset fitting to the root view, and
        // both are registered before build() is called once.
        val edge = EdgeToEdge(requireActivity().window).apply {
            fit(binding.appBarLayout.appBarLayout) { Edge.Top }
            fit(view) { Edge.Bottom }
        }

        edge.build()

        bindView()
    }

    private fun bindView() {
        // Subject and body are resolved once at binding time, not on each tap.
        val subject = resources.getString(R.string.concessionary_fare_email_subject)
        val body = resources.getString(R.string.concessionary_fare_email_body)

        binding.applyNow.setOnClickListener {
            track(Account.Concession.ApplyCtaTap)
            // If the trailing lambda runs, a snackbar with the missing-email-client message is
            // shown on this fragment's view.
            sendEmail(
                from = this,
                emailAddress = TextRef.string(supportEmailArg),
                subject = TextRef.string(subject),
                body = TextRef.string(body),
                titleText = TextRef.EMPTY,
            ) { showSnackbar(TextRef.stringRes(R.string.common_email_client_missing)) }
        }
    }

    /**
     * Only records the back tap; what the false result means is left to the caller of
     * BackPressSupport.
     */
    override fun onBackPressed(): Boolean {
        track(Account.Concession.BackCtaTap)
        return false
    }
}
