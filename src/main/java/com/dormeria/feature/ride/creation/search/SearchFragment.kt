/*
 * Runs the search screen for an origin or destination. The screen's own graph is built from the
 * lounge argument, and the view model comes from that graph. Typed text goes to the view model.
 * Result lists go to a RecyclerView adapter, and snackbar and navigation events are handled here.
 * When a location is selected, the fragment first sets the fragment result and only then navigates
 * back, so the screen below can read the address. The adapter gives each kind of result its own
 * view type and holder.
 */
package com.dormeria.feature.ride.creation.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.BaseComponent
import com.dormeria.domain.ride.models.Lounge
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.databinding.FragmentSearchBinding
import com.dormeria.feature.ride.creation.databinding.LayoutSearchChooseOnMapBinding
import com.dormeria.feature.ride.creation.databinding.LayoutSearchItemBinding
import com.dormeria.lib.navigator.navigator
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.FragmentArgumentDelegate

/**
 * Finds the origin or destination by text. The picked address goes to the screen below as the
 * fragment result [REQUEST_KEY] (the address under [KEY_ADDRESS]).
 */
class SearchFragment : IokiFragment<FragmentSearchBinding>() {

    /**
     * Kept in the fragment's arguments, so it is still there when the fragment is recreated;
     * newInstance must set it before the fragment is shown.
     */
    private var lounge: Lounge by FragmentArgumentDelegate()

    /**
     * The component is built inside the view model initializer, so a new graph is made only when a
     * new view model is created, not on every configuration change.
     */
    private val viewModel: SearchViewModel by viewModels {
        viewModelFactory { initializer { BaseComponent.instance.searchComponentFactory().create(lounge).viewModel() } }
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentSearchBinding = FragmentSearchBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleText.setText(if (lounge == Lounge.Departure) R.string.ride_creation_origin_title else R.string.ride_creation_destination_title)
        val adapter = Adapter(viewModel, lounge)
        binding.resultsList.layoutManager = LinearLayoutManager(requireContext())
        binding.resultsList.adapter = adapter
        // Every change is forwarded, including the empty text after clearing.
        binding.queryInput.doAfterTextChanged { viewModel.onQueryChanged(it.toString()) }
        bind(viewModel.results) { adapter.items = it }
        bind(viewModel.snackbars.events) { showSnackbar(it) }
        bind(viewModel.actionGoBack) { navigator.navigateBack() }
        bind(viewModel.actionLocationSelected) { address ->
            setFragmentResult(REQUEST_KEY, bundleOf(KEY_ADDRESS to address))
            navigator.navigateBack()
        }
    }

    /** One row type per kind of result, so a recycled row always fits its item. */
    private class Adapter(private val viewModel: SearchViewModel, private val lounge: Lounge) : RecyclerView.Adapter<ViewHolder<*>>() {
        /**
         * Any new list triggers a full refresh; no diff is worked out.
         */
        var items: List<SearchResult> = emptyList()
            set(value) {
                field = value
                @Suppress("NotifyDataSetChanged")
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int) = when (items[position]) {
            is SearchResult.Places -> 0
            is SearchResult.Station -> 1
            // ChooseOnMap is an object, so it is matched by equality, not by type.
            SearchResult.ChooseOnMap -> 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*> {
            val inflater = LayoutInflater.from(parent.context)
            // Type 2, and any other value, gets the choose-on-map row.
            return when (viewType) {
                0 -> ViewHolder.Place(LayoutSearchItemBinding.inflate(inflater, parent, false), viewModel, lounge)
                1 -> ViewHolder.Station(LayoutSearchItemBinding.inflate(inflater, parent, false), viewModel, lounge)
                else -> ViewHolder.ChooseOnMap(LayoutSearchChooseOnMapBinding.inflate(inflater, parent, false), viewModel, lounge)
            }
        }

        /**
         * The cast works because getItemViewType and onCreateViewHolder map each result kind to
         * its own holder, so a holder is always bound to an item of its type.
         */
        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: ViewHolder<*>, position: Int) = (holder as ViewHolder<SearchResult>).bind(items[position])
    }

    companion object {
        const val REQUEST_KEY = "search"
        const val KEY_ADDRESS = "address"

        /**
         * Setting lounge through the delegate writes it into the arguments before the fragment is
         * attached.
         */
        fun newInstance(lounge: Lounge) = SearchFragment().apply { this.lounge = lounge }
    }
}
