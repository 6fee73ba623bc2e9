/*
 * Shows a booked ride as it progresses and passes taps to RideStatusViewModel and to a vehicle
 * view model built from that model's ride updates. onViewCreated wires three groups: the ride
 * texts and action buttons, the driver and vehicle details, and the map, whose bindings start only
 * once the map is ready. Pull to refresh calls refresh. Navigation goes through the navigator,
 * except calling the driver, which uses the system dialer. Both arguments come from newInstance
 * and must be set before the view models are first used.
 */
package com.dormeria.ui.screens.ride.status

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.dormeria.R
import com.dormeria.databinding.FragmentRideStatusBinding
import com.dormeria.domain.ride.models.TicketData
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.ticketing.model.Ticket
import com.dormeria.lib.tracking.event.RideDetails
import com.dormeria.lib.tracking.track
import com.dormeria.ui.edgetoedge.Edge
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.navigation.showTicketOrBottomOptions
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.screens.map.MapMarkersComponent
import com.dormeria.ui.screens.ride.MarkerInfoData
import com.dormeria.ui.screens.ride.MarkerType
import com.dormeria.ui.screens.ride.RideViewModelFactory
import com.dormeria.ui.screens.ride.rating.RatingFragment
import com.dormeria.ui.screens.ride.status.map.BoundsUpdate
import com.dormeria.ui.screens.ride.status.map.PositionUpdate
import com.dormeria.ui.screens.ride.status.tipping.TippingFragment
import com.dormeria.ui.screens.ride.vehicle.DefaultVehicleDetailsViewModel
import com.dormeria.ui.screens.ride.vehicle.DefaultVehicleDetailsViewModel.CallResult
import com.dormeria.ui.widgets.itinerary.ItineraryItem
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.extensions.dpi
import com.dormeria.utils.extensions.setText
import com.dormeria.utils.extensions.setTextAndVisibility
import com.dormeria.utils.extensions.visible

/** A booked ride as it goes, and what the passenger may do with it; back only where [canNavigateBackArg]. */
class RideStatusFragment : IokiFragment<FragmentRideStatusBinding>(), BackPressSupport {

    private var rideIdArg: String by FragmentArgumentDelegate()
    /**
     * Decides both whether a toolbar is offered and what onBackPressed answers.
     */
    private var canNavigateBackArg: Boolean by FragmentArgumentDelegate()

    private val viewModel by viewModels<RideStatusViewModel> { RideViewModelFactory(rideIdArg) { rideStatusViewModel() } }

    private val vehicleViewModel by viewModels<DefaultVehicleDetailsViewModel> {
        // Built from the status view model's rideUpdates and service, so it follows the same
        // polled ride; this access also creates viewModel if it isn't yet.
        viewModelFactory { initializer { DefaultVehicleDetailsViewModel(viewModel.rideUpdates, viewModel.iokiService) } }
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentRideStatusBinding =
        FragmentRideStatusBinding::inflate

    /**
     * Null when canNavigateBackArg is false; onViewCreated still sets the title on the same view.
     */
    override val toolbar: Toolbar?
        get() = binding.appBarLayout.includeToolbar.iokiToolbar.takeIf { canNavigateBackArg }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appBarLayout.includeToolbar.iokiToolbar.setTitle(R.string.ride_status_title)
        EdgeToEdge(requireActivity().window).apply {
            fit(binding.appBarLayout.appBarLayout) { Edge.Top }
            fit(binding.swipeRefresh) { Edge.Bottom }
        }.build()
        // The spinner is turned off through progressVisible, not here.
        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh() }
        // Each bind below observes for the view's lifetime, so every new view is wired afresh.
        bindRide()
        bindVehicle()
        bindMap()
    }

    /** Where back may not lead out of the ride, it stays; the first screen of a workflow closes it. */
    override fun onBackPressed(): Boolean =
        !canNavigateBackArg && requireParentFragment().childFragmentManager.backStackEntryCount > 0

    private fun bindRide() = with(binding) {
        bind(viewModel.statusText) { statusTextView.setText(it) }
        bind(viewModel.progressVisible) { swipeRefresh.isRefreshing = it }
        // An empty Optional clears the subtitle.
        bind(viewModel.pickupDetails) { appBarLayout.includeToolbar.iokiToolbar.subtitle = it.value }
        bind(viewModel.verificationCode) { verificationCodeTextView.setTextAndVisibility(it) }
        // Origin and destination are Optional, so an absent one reaches show as null and hides its
        // view.
        bind(viewModel.origin) { originTextView.show(it.value) }
        bind(viewModel.pickup) { pickupTextView.show(it) }
        bind(viewModel.dropoff) { item ->
            dropoffTextView.show(item)
            // Cleared first, because each dropoff emission would otherwise add its icons again.
            dropoffLineIcons.removeAllViews()
            // A null lineIcons list gives no icons.
            item.lineIcons.orEmpty().forEach { icon -> dropoffLineIcons.addView(ImageView(requireContext()).apply { setImageResource(icon) }) }
        }
        bind(viewModel.destination) { destinationTextView.show(it.value) }
        bind(viewModel.fare) { fareTextView.setTextAndVisibility(it) }
        bind(viewModel.rideActions) { actions ->
            cancelButton.visible(actions.cancel)
            rateButton.visible(actions.rate)
            tipButton.visible(actions.tip)
            ticketButton.visible(actions.tickets != null)
            // The listener is replaced on each emission, so a tap uses the latest tickets; with
            // none, it does nothing.
            ticketButton.setOnClickListener { actions.tickets?.let(::showTickets) }
        }
        bind(viewModel.actionShowError) { showSnackbar(it) }
        bind(viewModel.actionNavigate) { navigator.navigateTo(it) }
        pickupTextView.setOnClickListener {
            track(RideDetails.RidePickupCtaTap)
            viewModel.onPickupClicked()
        }
        dropoffTextView.setOnClickListener {
            track(RideDetails.RideDropOffCtaTap)
            viewModel.onDropoffClicked()
        }
        cancelButton.setOnClickListener {
            track(RideDetails.RideDetailsCancelRideCtaTap)
            // Cancelling starts its own workflow rather than a plain navigation.
            navigator.startWorkflow(Destination.Ride.Cancel(rideIdArg))
        }
        rateButton.setOnClickListener { navigator.navigateTo(RatingFragment.newInstance(rideIdArg)) }
        tipButton.setOnClickListener { navigator.navigateTo(TippingFragment.newInstance(rideIdArg)) }
    }

    private fun bindVehicle() = with(binding) {
        // Empty details hide the view through show(null).
        bind(vehicleViewModel.details) { vehicleTextView.show(it.ifEmpty { null }) }
        bind(vehicleViewModel.avatarUrl) { url ->
            avatarImageView.visible(url.isNotEmpty())
            // Only a non-empty URL is loaded; an empty one just hides the avatar.
            if (url.isNotEmpty()) Glide.with(avatarImageView).load(url).into(avatarImageView)
        }
        bind(vehicleViewModel.callDriverEnabled) { callDriverButton.visible(it) }
        // Dial opens the dialer with the number filled in, which ACTION_DIAL does without a call
        // permission; a Message is shown as a snackbar.
        bind(vehicleViewModel.actionCallResult) { result ->
            when (result) {
                is CallResult.Dial -> startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${result.phoneNumber}")))
                is CallResult.Message -> showSnackbar(result.text)
            }
        }
        callDriverButton.setOnClickListener {
            track(RideDetails.RideShuttleCallDriverCtaTap)
            vehicleViewModel.onCallDriverClicked()
        }
    }

    /** The ride's places and its vehicle as markers, and a camera that follows the ride. */
    private fun bindMap() = binding.mapView.getMapAsync { map ->
        val markers = MapMarkersComponent(map, requireContext())
        // Null hides that type's marker; otherwise the position is set first and then its info
        // window.
        fun show(type: MarkerType, marker: Pair<LatLng, MarkerInfoData>?) {
            if (marker == null) return markers.hideMarker(type)
            markers.updateMarkerPosition(type, marker.first)
            markers.updateMarkerWindow(type, marker.second)
        }
        // Origin and destination arrive as Optional, while pickup and dropoff arrive as plain
        // nullable pairs.
        bind(viewModel.originMarker) { show(MarkerType.ORIGIN, it.value) }
        bind(viewModel.pickupMarker) { show(MarkerType.PICKUP, it) }
        bind(viewModel.dropoffMarker) { show(MarkerType.DROPOFF, it) }
        bind(viewModel.destinationMarker) { show(MarkerType.DESTINATION, it.value) }
        // No vehicle position hides its marker; the vehicle marker never gets an info window.
        bind(viewModel.vehiclePosition) { position ->
            position.value?.let { markers.updateMarkerPosition(MarkerType.VEHICLE, it) } ?: markers.hideMarker(MarkerType.VEHICLE)
        }
        // One position zooms to MAP_ZOOM around it; bounds are fitted with MAP_PADDING_DP of
        // padding, converted through dpi. Each update animates the camera.
        bind(viewModel.mapUpdates) { update ->
            map.animateCamera(
                when (update) {
                    is PositionUpdate -> CameraUpdateFactory.newLatLngZoom(update.position, MAP_ZOOM)
                    is BoundsUpdate -> CameraUpdateFactory.newLatLngBounds(update.bounds, MAP_PADDING_DP.dpi)
                }
            )
        }
    }

    /** Opens the ride's tickets as the booked rides list does. */
    private fun showTickets(tickets: TicketData) {
        // Tracked once per tap, before the kind of ticket is known.
        track(RideDetails.RideTicketCtaTap)
        when (tickets) {
            is TicketData.TickeosTickets -> showTicketOrBottomOptions(tickets)
            is TicketData.WebTicket -> navigator.navigateTo(Destination.Ride.Ticketing(Ticket.WebTicket(tickets.url)))
        }
    }

    private fun TextView.show(value: Any?) {
        // An item shows its title and subtitle on two lines, trimmed, so an empty subtitle leaves
        // one line: "Main St" with "" gives "Main St". Any other value shows its toString().
        text = if (value is ItineraryItem) "${value.title}\n${value.subtitle}".trim() else value?.toString()
        // Null both clears the text and hides the view.
        visible(value != null)
    }

    companion object {
        /**
         * Zoom level used for a single point.
         */
        private const val MAP_ZOOM = 15f
        /**
         * Padding around fitted bounds, in dp.
         */
        private const val MAP_PADDING_DP = 48

        /**
         * Sets both arguments that the view models and the back handling read.
         */
        fun newInstance(rideId: String, canNavigateBack: Boolean) = RideStatusFragment().apply {
            rideIdArg = rideId
            canNavigateBackArg = canNavigateBack
        }
    }
}
