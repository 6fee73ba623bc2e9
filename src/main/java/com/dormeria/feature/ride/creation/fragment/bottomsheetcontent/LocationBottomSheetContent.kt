/*
 * Shows the origin or destination step of ride creation and reports the user's choices to the view
 * model's location delegate. initView wires the taps once: each tap sends its tracking event
 * first, then opens the search screen or confirms the place. bind subscribes to the delegate's
 * location, its station-required flag and the verification flag, adding every subscription to the
 * disposables it is given. Both methods wrap the same view with ContentLocationBinding.bind, so
 * the class keeps no view state of its own. The type passed in picks the title, the tracking
 * events and which search screen opens.
 */
package com.dormeria.feature.ride.creation.fragment.bottomsheetcontent

import android.view.View
import com.dormeria.domain.ride.models.Lounge
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.databinding.ContentLocationBinding
import com.dormeria.feature.ride.creation.domain.Location
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.lib.dynamic.bottom.sheet.BottomSheetContent
import com.dormeria.feature.ride.creation.search.SearchFragment
import com.dormeria.lib.dynamic.bottom.sheet.bind
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.SetRoute
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.utils.extensions.visible
import io.reactivex.disposables.CompositeDisposable

/** The origin or destination step: the place under the pin (a tap searches for another), and going on with it. */
internal class LocationBottomSheetContent(private val type: Step.Type) : BottomSheetContent<RideCreationFragment> {
    override val layoutResource = R.layout.content_location
    /**
     * ORIGIN gets the origin title and any other type gets the destination title; initView also
     * shows this text as the visible title.
     */
    override val accessibilityHeader = TextRef.stringRes(if (type == Step.Type.ORIGIN) R.string.ride_creation_origin_title else R.string.ride_creation_destination_title)

    override fun initView(fragment: RideCreationFragment, view: View) {
        val binding = ContentLocationBinding.bind(view)
        binding.titleText.text = accessibilityHeader.resolve(view.context)
        binding.locationText.setOnClickListener {
            track(if (type == Step.Type.ORIGIN) SetRoute.OriginFormTap else SetRoute.DestinationFormTap)
            // Origin searches for a Lounge.Departure and destination for a Lounge.Arrival, so the
            // search screen knows which end of the ride it fills in.
            fragment.navigator.navigateTo(SearchFragment.newInstance(if (type == Step.Type.ORIGIN) Lounge.Departure else Lounge.Arrival))
        }
        binding.confirmButton.setOnClickListener {
            track(if (type == Step.Type.ORIGIN) SetRoute.OriginNextCtaTap else SetRoute.DestinationNextCtaTap)
            fragment.viewModel.locationDelegate.onConfirmLocationClicked()
        }
    }

    override fun bind(fragment: RideCreationFragment, view: View, disposables: CompositeDisposable) {
        val binding = ContentLocationBinding.bind(view)
        val locationDelegate = fragment.viewModel.locationDelegate
        // Until the emitted location is a Location.Address, the text shows the "finding address"
        // placeholder and confirm stays disabled, so only a resolved address can be confirmed.
        bind(locationDelegate.location, disposables) { (location) ->
            binding.locationText.text = (location as? Location.Address)?.locationName ?: view.context.getString(R.string.ride_creation_finding_address)
            binding.confirmButton.isEnabled = location is Location.Address
        }
        bind(locationDelegate.stationRequired, disposables) { binding.stationHint.visible(it) }
        bind(fragment.viewModel.verificationDelegate.verifying, disposables) { binding.progress.visible(it) }
    }
}
