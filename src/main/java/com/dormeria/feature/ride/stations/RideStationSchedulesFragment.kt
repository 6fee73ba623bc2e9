/*
 * Shows one station of a ride: its name, the ride's time there and, when schedules are enabled, a
 * pull-to-refresh list of departures. The arguments are set by newInstance and read once the view
 * exists, both for the header and for the view model factory. The view model exposes streams that
 * are bound to views in onViewCreated. Departures flow from the view model into a plain adapter
 * that replaces all rows at once. Pulling to refresh asks the view model to load again, and errors
 * are shown as snackbars.
 */
package com.dormeria.feature.ride.stations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormeria.BaseComponent
import com.dormeria.feature.ride.stations.databinding.FragmentRideStationSchedulesBinding
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.extensions.dpi
import com.dormeria.utils.extensions.visible

/** A station: its name, the ride's time there, and its next departures (pull to load them again). */
class RideStationSchedulesFragment : IokiFragment<FragmentRideStationSchedulesBinding>() {

    /**
     * Each argument is set in newInstance and read back in onViewCreated and in the view model
     * factory.
     */
    private var stationIdArg: String by FragmentArgumentDelegate()
    private var stationNameArg: String by FragmentArgumentDelegate()
    private var titleArg: String by FragmentArgumentDelegate()
    private var rideIdArg: String by FragmentArgumentDelegate()
    private var showSchedulesArg: Boolean by FragmentArgumentDelegate()

    /**
     * viewModels creates the model lazily on first use, here in onViewCreated, so the arguments it
     * reads are already set. The model survives configuration changes, and the factory is not run
     * again then.
     */
    private val viewModel by viewModels<RideStationSchedulesViewModel> {
        viewModelFactory {
            initializer { RideStationSchedulesViewModel(stationIdArg, rideIdArg, showSchedulesArg, BaseComponent.instance.iokiService(), TimeFormatter()) }
        }
    }

    /**
     * One adapter lives as long as the fragment, and each new view attaches it again in
     * onViewCreated.
     */
    private val adapter = DeparturesAdapter()

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentRideStationSchedulesBinding =
        FragmentRideStationSchedulesBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Accessibility services announce the title when this pane appears.
        ViewCompat.setAccessibilityPaneTitle(view, titleArg)
        binding.stationName.text = stationNameArg
        binding.schedulesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.schedulesRecyclerView.adapter = adapter
        binding.schedulesRecyclerView.setEmptyView(binding.emptyView)
        // Without schedules the refresh container is hidden. The view model also skips loading
        // departures, so the list stays empty.
        binding.swipeRefresh.visible(showSchedulesArg)
        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh() }
        // When the ride does not stop here, time is Absent. The text then gets null, and the car
        // icon and the dots are hidden along with it.
        bind(viewModel.time) { time ->
            binding.dropoffTimeTextView.text = time.value
            binding.dropoffTimeTextView.visible(time.isPresent)
            binding.iconCar.visible(time.isPresent)
            binding.trailDotsImageView.visible(time.isPresent)
        }
        bind(viewModel.departures) { adapter.rows = it }
        // refreshing is already deduplicated, so the spinner is set only when the value changes.
        bind(viewModel.refreshing) { binding.swipeRefresh.isRefreshing = it }
        bind(viewModel.actionShowError) { showSnackbar(it) }
    }

    private class DeparturesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var rows: List<DepartureRow> = emptyList()
            set(value) {
                field = value
                // Rebinds every row, since the new list comes with no per-item changes.
                notifyDataSetChanged()
            }

        /**
         * All rows share one view type: a padded TextView with its icon at the start.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(16.dpi, 8.dpi, 16.dpi, 8.dpi); compoundDrawablePadding = 8.dpi }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = with(holder.itemView as TextView) {
            text = rows[position].text
            // A relative start drawable makes the icon follow layout direction, and 0 leaves the
            // other sides empty.
            setCompoundDrawablesRelativeWithIntrinsicBounds(rows[position].icon, 0, 0, 0)
        }

        override fun getItemCount() = rows.size
    }

    companion object {
        /**
         * Copies the destination's station, title, ride and schedule flag into the arguments.
         */
        fun newInstance(destination: Destination.Ride.Stations) = RideStationSchedulesFragment().apply {
            stationIdArg = destination.station.id
            stationNameArg = destination.station.name
            titleArg = destination.title
            rideIdArg = destination.rideId
            showSchedulesArg = destination.showScheduleButton
        }
    }
}
