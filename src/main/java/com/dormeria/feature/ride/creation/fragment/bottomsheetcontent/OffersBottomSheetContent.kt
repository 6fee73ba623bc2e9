/*
 * Shows the offers step: a header with counts and a subtitle, a cancellable progress view, an
 * optional public-transport-only note, and one row per ride offer. All values come from the view
 * model's rideOfferDelegate as streams. Each stream writes one view, and each subscription goes
 * into the disposables passed in. Tapping a row sends the offer's optional tracking event, then
 * passes the offer id to the delegate. Only the cancel listener is wired in initView; everything
 * else is set up in bind.
 */
package com.dormeria.feature.ride.creation.fragment.bottomsheetcontent

import android.view.LayoutInflater
import android.view.View
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.databinding.ContentOffersBinding
import com.dormeria.feature.ride.creation.databinding.ItemRideOfferBinding
import com.dormeria.feature.ride.creation.databinding.LayoutConnectionItemBinding
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.lib.dynamic.bottom.sheet.BottomSheetContent
import com.dormeria.lib.dynamic.bottom.sheet.bind
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.utils.extensions.visible
import io.reactivex.disposables.CompositeDisposable

/** The offers step: the server's solutions for the ride, each with its hops; a tap books it. */
internal class OffersBottomSheetContent : BottomSheetContent<RideCreationFragment> {
    override val layoutResource = R.layout.content_offers
    override val accessibilityHeader = TextRef.stringRes(R.string.ride_creation_offers_title)

    override fun initView(fragment: RideCreationFragment, view: View) {
        // Set once here rather than in bind, since the listener does not depend on any streamed
        // value.
        ContentOffersBinding.bind(view).progressView.setOnCancelClicked { fragment.viewModel.rideOfferDelegate.onCancelClicked() }
    }

    override fun bind(fragment: RideCreationFragment, view: View, disposables: CompositeDisposable) {
        // Tracked each time bind runs, not once per view.
        track(Screen.RideEvent)
        val binding = ContentOffersBinding.bind(view)
        val offers = fragment.viewModel.rideOfferDelegate
        val context = view.context
        bind(offers.connectionsNumberText, disposables) { binding.titleText.text = it.resolve(context) }
        bind(offers.connectionSubtitleText, disposables) { binding.subtitleText.text = it.resolve(context) }
        bind(offers.progressBarVisible, disposables) { binding.progressView.visible(it) }
        bind(offers.progressBarText, disposables) { binding.progressView.setText(it) }
        bind(offers.progressBarCancelVisible, disposables) { binding.progressView.setCancelVisible(it) }
        bind(offers.showPublicTransportOnlyInfo, disposables) { binding.infoText.visible(it) }
        bind(offers.publicTransportOnlyInfoText, disposables) { binding.infoText.text = it.resolve(context) }
        // Resource 0 clears the start drawable, so false removes the info icon.
        bind(offers.isInfoIconVisible, disposables) { binding.infoText.setCompoundDrawablesRelativeWithIntrinsicBounds(if (it) R.drawable.ic_info_outline else 0, 0, 0, 0) }
        // The list is rebuilt on every emission. Old rows are removed, then each offer's row is
        // inflated straight into the container (attachToParent is true), so no adapter or
        // recycling takes part.
        bind(offers.rideOffers, disposables) { rideOffers ->
            val inflater = LayoutInflater.from(context)
            binding.offersContainer.removeAllViews()
            rideOffers.forEach { offer ->
                val row = ItemRideOfferBinding.inflate(inflater, binding.offersContainer, true)
                row.startTimeText.text = offer.startTimeText.resolve(context)
                row.fareText.text = offer.fareText.resolve(context)
                row.durationText.text = offer.durationText.resolve(context)
                row.changesText.text = offer.changeNumText.resolve(context)
                row.walkText.text = offer.walkDurationText.resolve(context)
                // The second argument is true only for the final hop. For an offer with 3 hops,
                // only index 2 gets true.
                offer.hops.forEachIndexed { index, hop ->
                    ConnectionViewHolder(LayoutConnectionItemBinding.inflate(inflater, row.hopsContainer, true)).bind(hop, index == offer.hops.lastIndex)
                }
                row.root.setOnClickListener {
                    // The tracking event is optional and is sent only when present, always before
                    // the delegate gets the id.
                    offer.trackEvent?.let { track(it) }
                    offers.onOfferClicked(offer.id)
                }
            }
        }
    }
}
