/*
 * Shows a ticket page in a web view. The URL comes from the arguments set by newInstance, and the
 * window edges are fitted before the page loads.
 */
package com.dormeria.lib.ticketing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.dormeria.lib.ticketing.databinding.FragmentWebTicketBinding
import com.dormeria.ui.edgetoedge.Edge
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.extensions.FragmentArgumentDelegate

/**
 * Shows a ticket that is a web page.
 */
class WebTicketFragment : IokiFragment<FragmentWebTicketBinding>() {

    private var urlArg: String by FragmentArgumentDelegate()

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentWebTicketBinding =
        FragmentWebTicketBinding::inflate

    /**
     * The getter applies the title on every access to the toolbar.
     */
    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar.apply {
            setTitle(R.string.common_ticket)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fits the app bar to the top edge and the root view to the bottom edge; build applies
        // both.
        EdgeToEdge(requireActivity().window).apply {
            fit(binding.appBarLayout.appBarLayout) { Edge.Top }
            fit(view) { Edge.Bottom }
        }.build()
        // Runs on each view creation, so coming back to the screen loads the page again.
        binding.webView.loadUrl(urlArg)
    }

    companion object {
        fun newInstance(url: String) = WebTicketFragment().apply { urlArg = url }
    }
}
