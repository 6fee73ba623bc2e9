/*
 * Hosts the map and a bottom sheet whose content changes with the step, and wires both to the
 * delegates of RideCreationViewModel. onViewCreated binds the buttons, navigation, snackbars,
 * dialogs and fragment results. The map is bound later, through bindMap and bindMapContent, once
 * getMapAsync hands it over. Step type changes drive showContent, which tears down the previous
 * content's subscriptions and views before building the next. The flow's state lives in the view
 * model; the fragment keeps only the content type, the content's disposables and the markers and
 * route line it drew.
 */
package com.dormeria.feature.ride.creation.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dormeria.BaseComponent
import com.dormeria.domain.map.models.Point
import com.dormeria.feature.ride.creation.DialogData
import com.dormeria.feature.ride.creation.DialogEvent
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.StartData
import com.dormeria.feature.ride.creation.databinding.FragmentRideCreationBinding
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.MapViewport
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.fragment.bottomsheetcontent.BookingBottomSheetContent
import com.dormeria.feature.ride.creation.fragment.bottomsheetcontent.LocationBottomSheetContent
import com.dormeria.feature.ride.creation.fragment.bottomsheetcontent.OffersBottomSheetContent
import com.dormeria.feature.ride.creation.fragment.bottomsheetcontent.OptionsBottomSheetContent
import com.dormeria.feature.ride.creation.fragment.bottomsheetcontent.PrebookingTimeBottomSheetContent
import com.dormeria.feature.ride.creation.fragment.bottomsheetcontent.TimeBottomSheetContent
import com.dormeria.feature.ride.creation.search.SearchFragment
import com.dormeria.feature.ride.creation.utils.toLatLng
import com.dormeria.feature.ride.creation.utils.toLatLngBounds
import com.dormeria.feature.ride.creation.utils.toPoint
import com.dormeria.feature.ride.creation.viewmodel.RideCreationViewModel
import com.dormeria.feature.ride.creation.viewmodel.delegates.ButtonState
import com.dormeria.lib.cancellation.priming.CancellationPrimingFragment
import com.dormeria.lib.dynamic.bottom.sheet.BottomSheetContent
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.passenger.options.PassengerOptionsFragment
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.screens.map.MapMarkersComponent
import com.dormeria.ui.screens.ride.MarkerInfoData
import com.dormeria.ui.screens.ride.MarkerType
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.extensions.visible
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.disposables.CompositeDisposable

/**
 * The home screen: a map and, below it, what the current step of booking a ride asks for. Opened
 * with [StartData] when some of the ride is known already.
 */
class RideCreationFragment : IokiFragment<FragmentRideCreationBinding>(), BackPressSupport {

    /**
     * Stored through FragmentArgumentDelegate. newInstance sets it, and the view model factory
     * reads it when viewModel is first accessed.
     */
    private var startData: StartData by FragmentArgumentDelegate()

    /**
     * The factory builds a new ride creation component from startData and takes its view model.
     * The instance lives in the fragment's ViewModelStore, so a recreated view reuses the same
     * flow instead of starting a new one.
     */
    internal val viewModel: RideCreationViewModel by viewModels {
        viewModelFactory { initializer { BaseComponent.instance.rideCreationComponentFactory().create(startData).viewModel() } }
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentRideCreationBinding =
        FragmentRideCreationBinding::inflate

    /**
     * Holds the subscriptions of the current bottom sheet content only. They are cleared whenever
     * the content changes and when the view is destroyed, and the fragment's other bindings are
     * left alone.
     */
    private val contentDisposables = CompositeDisposable()
    /**
     * The step type whose content the sheet shows; null means no content has been built.
     */
    private var contentType: Step.Type? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset because a recreated view starts with an empty bottom sheet; otherwise showContent
        // would see the same type and skip building the content.
        contentType = null
        // The map arrives asynchronously, so its bindings may start after everything bound below.
        binding.mapView.getMapAsync(::bindMap)
        // Each button's tap sends the event of the step it is tapped in.
        val tracking = viewModel.rideStateTrackingDelegate
        // The listener is replaced on each emission, so it always carries the latest event. A null
        // event skips tracking but still forwards the tap.
        bind(tracking.menuButtonTapEvent) { (event) ->
            binding.menuButton.setOnClickListener { event?.let { track(it) }; viewModel.onMenuClicked() }
        }
        bind(tracking.backButtonTapEvent) { (event) ->
            binding.backButton.setOnClickListener { event?.let { track(it) }; viewModel.backButtonClickDelegate.onBackButtonClicked() }
        }
        bind(tracking.myLocationButtonTapEvent) { (event) ->
            binding.myLocationButton.setOnClickListener { event?.let { track(it) }; viewModel.myLocationButtonDelegate.onMyLocationButtonClicked(requireActivity()) }
        }
        // The button is fully opaque only once the location is LOCATED; every other state dims it
        // to DIMMED.
        bind(viewModel.myLocationButtonDelegate.myLocationButtonState) { binding.myLocationButton.alpha = if (it == ButtonState.LOCATED) 1f else DIMMED }
        bind(viewModel.backButtonVisibilityDelegate.backButtonVisible) { binding.backButton.visible(it) }
        // The view model decides when the flow is left; the navigator only goes back.
        bind(viewModel.navigateBackDelegate.actionNavigateBack) { navigator.navigateBack() }
        bind(viewModel.snackbars.events) { showSnackbar(it) }
        bind(viewModel.destinations.events) { destination ->
            when (destination) {
                // The failed-payment primer is a workflow of its own: closing it finishes its workflow.
                Destination.Payment.FailedPayment -> navigator.startWorkflow(destination)
                // A booked ride's status takes the flow's place; there is no way back to it.
                is Destination.Ride.Status -> navigator.replaceAllWorkflows(destination)
                else -> navigator.navigateTo(destination)
            }
        }
        // Only the step type is passed on, and showContent ignores repeats, so changes within one
        // step do not rebuild the sheet.
        bind(viewModel.stepType) { (type) -> showContent(type) }
        bind(viewModel.dialogs.events, ::showDialog)
        // A ride the server cancelled: its note says why, unless the user cancelled it.
        bind(viewModel.cancelRideDelegate.actionShowCancellation) { note ->
            track(note.event)
            // Without a text the cancellation is only tracked, and no primer opens.
            note.text?.let { navigator.navigateTo(CancellationPrimingFragment.newInstance(it, note.uri)) }
        }
        // Passenger edits come back through the parent fragment manager. The listener is tied to
        // viewLifecycleOwner, so it ends with the view and is registered again in the next
        // onViewCreated.
        parentFragmentManager.setFragmentResultListener(PassengerOptionsFragment.RESULT_KEY, viewLifecycleOwner) { _, result ->
            viewModel.optionsDelegate.onPassengersChanged(PassengerOptionsFragment.passengersOf(result))
        }
        // The Fragment extension registers on the parent fragment manager with the fragment itself
        // as lifecycle owner. The result must carry a serializable Location.Address under
        // KEY_ADDRESS, or the cast throws.
        setFragmentResultListener(SearchFragment.REQUEST_KEY) { _, result ->
            @Suppress("DEPRECATION")
            viewModel.locationDelegate.onLocationSelected(result.getSerializable(SearchFragment.KEY_ADDRESS) as Location.Address)
        }
    }

    override fun onDestroyView() {
        // Only the content subscriptions are cleared here; the next onViewCreated builds the
        // content afresh.
        contentDisposables.clear()
        super.onDestroyView()
    }

    /**
     * Always consumes the press and leaves the decision to the back button delegate; the screen is
     * left only through actionNavigateBack.
     */
    override fun onBackPressed(): Boolean {
        viewModel.backButtonClickDelegate.onBackButtonClicked()
        return true
    }

    /** The map follows the flow's viewport, and tells the flow where the user moved it. */
    private fun bindMap(map: GoogleMap) {
        // getMapAsync may call back after the view is gone, and binding then would reach a
        // destroyed binding.
        if (view == null) return
        val mapDelegate = viewModel.mapDelegate
        // Gestures count as dragging; every other reason, including this fragment's own
        // animateCamera calls, counts as animating.
        map.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) mapDelegate.onMapDragging() else mapDelegate.onMapAnimating()
        }
        // When the camera comes to rest, its target and zoom go back to the flow as a
        // CenterOnPoint viewport.
        map.setOnCameraIdleListener {
            mapDelegate.onMapIdle(MapViewport.CenterOnPoint(map.cameraPosition.target.toPoint(), map.cameraPosition.zoom))
        }
        bind(mapDelegate.mapViewport) { viewport ->
            val camera = map.cameraPosition
            when (viewport) {
                is MapViewport.CenterOnPoint -> if (camera.target.toPoint() != viewport.point || camera.zoom != viewport.zoom) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(viewport.point.toLatLng(), viewport.zoom))
                }
                is MapViewport.FitBoundingBox -> map.animateCamera(CameraUpdateFactory.newLatLngBounds(viewport.boundingBox.toLatLngBounds(), MAP_PADDING))
            }
        }
        // When dragging is off, the centre pin is hidden too, so it never shows while the map
        // cannot be moved under it.
        bind(mapDelegate.isMapDraggingEnabled) { enabled ->
            map.uiSettings.isScrollGesturesEnabled = enabled
            binding.pin.visible(enabled)
        }
        bindMapContent(map)
    }

    /** The route with its ends, where the vehicle picks up and drops off, the device, and the points of interest. */
    private fun bindMapContent(map: GoogleMap) {
        // One marker component per map; markers are addressed by MarkerType.
        val markers = MapMarkersComponent(map, requireContext())
        // A null point hides that marker type instead of moving it.
        fun show(type: MarkerType, point: Point?) = point?.let { markers.updateMarkerPosition(type, it.toLatLng()) } ?: markers.hideMarker(type)
        // The line drawn for the last route, kept so it can be removed before the next one is
        // drawn; a null route leaves no line.
        var routeLine: Polyline? = null
        bind(viewModel.markerDelegate.route) { (route) ->
            routeLine?.remove()
            routeLine = route?.let {
                // The line runs from the origin through the waypoints in order to the destination;
                // two waypoints give four points.
                val points = (listOf(it.origin) + it.waypoints + it.destination).map { point -> point.toLatLng() }
                map.addPolyline(PolylineOptions().addAll(points).color(ContextCompat.getColor(requireContext(), R.color.primary)))
            }
            show(MarkerType.ORIGIN, route?.origin)
            show(MarkerType.DESTINATION, route?.destination)
        }
        bind(viewModel.markerDelegate.pickupMarker) { (point) -> show(MarkerType.PICKUP, point) }
        bind(viewModel.markerDelegate.dropOffMarker) { (point) -> show(MarkerType.DROPOFF, point) }
        bind(viewModel.userLocationDelegate.userLocation) { (point) -> show(MarkerType.MY_LOCATION, point) }

        val pointsOfInterest = viewModel.pointOfInterestDelegate
        val poiMarkers = mutableMapOf<String, Marker>()
        // Each new list removes all earlier markers and draws the list again. The markers are
        // keyed by id for click and selection lookups.
        bind(pointsOfInterest.pointsOfInterest) { items ->
            poiMarkers.values.forEach { it.remove() }
            poiMarkers.clear()
            for (item in items) {
                poiMarkers[item.id] = map.addMarker(MarkerOptions().position(item.point.toLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_public_transport_bus)))
                    .apply { tag = MarkerInfoData(TextRef.string(item.locationName), TextRef.string(item.formattedStreet), R.color.primary, null, MarkerType.DESTINATION) }
            }
        }
        // Opens the info window of the selected item's marker if that marker is drawn; a null item
        // does nothing.
        bind(pointsOfInterest.selectedPointOfInterest) { (item) -> item?.let { poiMarkers[it.id]?.showInfoWindow() } }
        // Returns true only for point of interest markers, which consumes the click; other markers
        // get the map's default handling.
        map.setOnMarkerClickListener { marker ->
            val id = poiMarkers.entries.find { it.value == marker }?.key
            id?.let { pointsOfInterest.onPointOfInterestClicked(it, marker) }
            id != null
        }
        // Info window taps on markers other than points of interest are ignored.
        map.setOnInfoWindowClickListener { marker -> if (marker in poiMarkers.values) pointsOfInterest.onPointOfInterestConfirmed() }
    }

    /** Each step shows its own content below the map. */
    private fun showContent(type: Step.Type?) {
        // The same type, including null twice, keeps the current content and its subscriptions
        // untouched.
        if (type == contentType) return
        contentType = type
        // Old subscriptions end before the old views go, so no binding writes into a removed view.
        contentDisposables.clear()
        binding.bottomSheet.removeAllViews()
        val content: BottomSheetContent<RideCreationFragment> = when (type) {
            Step.Type.TIME -> TimeBottomSheetContent()
            Step.Type.PREBOOKING_TIME -> PrebookingTimeBottomSheetContent()
            // Both location steps share one content class, which is told which step it serves.
            Step.Type.ORIGIN, Step.Type.DESTINATION -> LocationBottomSheetContent(type)
            Step.Type.OPTIONS -> OptionsBottomSheetContent()
            Step.Type.OFFERS -> OffersBottomSheetContent()
            // The booking content is the only one handed a dedicated view model, taken from the
            // flow's view model.
            Step.Type.BOOKING -> BookingBottomSheetContent(viewModel.bookingViewModel)
            // With no step the sheet stays empty after the clearing above.
            null -> return
        }
        // Inflated against the sheet for its layout params, then attached by hand.
        val contentView = layoutInflater.inflate(content.layoutResource, binding.bottomSheet, false)
        binding.bottomSheet.addView(contentView)
        // initView runs before bind. bind's subscriptions go into contentDisposables, so the next
        // content change or onDestroyView ends them.
        content.initView(this, contentView)
        content.bind(this, contentView, contentDisposables)
        // The optional header becomes the content's accessibility description.
        content.accessibilityHeader?.let { contentView.contentDescription = it.resolve(requireContext()) }
    }

    private fun showDialog(dialog: DialogData<DialogEvent>) {
        val context = requireContext()
        val builder = MaterialAlertDialogBuilder(context)
        // Basic dialogs set a title and a message, either of which may be null; custom dialogs
        // show their layout instead.
        when (dialog) {
            is DialogData.Basic -> builder.setTitle(dialog.title?.resolve(context)).setMessage(dialog.message?.resolve(context))
            is DialogData.CustomView -> builder.setView(dialog.layout)
        }
        // Buttons appear only when the dialog data defines them, and both kinds go through
        // onDialogButton.
        dialog.positiveButton?.let { button -> builder.setPositiveButton(button.text.resolve(context)) { _, _ -> onDialogButton(button) } }
        dialog.negativeButton?.let { button -> builder.setNegativeButton(button.text.resolve(context)) { _, _ -> onDialogButton(button) } }
        // The cancel listener runs on back press or an outside touch, not on button taps, so
        // dismissEvent is not sent as well as a button's event.
        dialog.dismissEvent?.let { event -> builder.setOnCancelListener { onDialogEvent(event) } }
        builder.show()
    }

    private fun onDialogButton(button: DialogData.Button<DialogEvent>) {
        // Every button tap is tracked, even when the button has no click event.
        track(button.analyticsEvent)
        button.clickEvent?.let(::onDialogEvent)
    }

    /**
     * Both answers go to the ticket reminder delegate; the when is exhaustive over DialogEvent, so
     * each new event needs a branch here.
     */
    private fun onDialogEvent(event: DialogEvent) = when (event) {
        DialogEvent.ACCEPT_TICKET_REMINDER -> viewModel.ticketReminderDelegate.onTicketReminderAccepted()
        DialogEvent.REJECT_TICKET_REMINDER -> viewModel.ticketReminderDelegate.onTicketReminderRejected()
    }

    companion object {
        /**
         * Pixels of padding around a fitted bounding box.
         */
        private const val MAP_PADDING = 96
        private const val DIMMED = 0.5f

        /**
         * The only way to set startData, which the view model factory reads.
         */
        fun newInstance(startData: StartData) = RideCreationFragment().apply { this.startData = startData }
    }
}
