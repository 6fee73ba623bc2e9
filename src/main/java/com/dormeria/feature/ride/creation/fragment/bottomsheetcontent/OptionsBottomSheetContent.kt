/*
 * Shows the ride options step. It shows the passenger count and the stop-waiting switch, and shows
 * the progress bar while the ride is being created. bind keeps the latest non-null options in
 * step, and the passengers button reads them to open PassengerOptionsFragment with the current
 * passengers and constraints. The switch and the next button each send their tracking event before
 * calling the options delegate.
 */
package com.dormeria.feature.ride.creation.fragment.bottomsheetcontent

import android.view.View
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.databinding.ContentOptionsBinding
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.lib.dynamic.bottom.sheet.BottomSheetContent
import com.dormeria.lib.dynamic.bottom.sheet.bind
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.passenger.options.PassengerOptionsFragment
import com.dormeria.lib.tracking.event.RideOptions
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.utils.extensions.visible
import io.reactivex.disposables.CompositeDisposable

/** The options step: who travels (its own screen changes them), whether the vehicle waits, and asking for the ride. */
internal class OptionsBottomSheetContent : BottomSheetContent<RideCreationFragment> {
    override val layoutResource = R.layout.content_options
    override val accessibilityHeader = TextRef.stringRes(R.string.ride_options_title)

    /**
     * Null until bind receives non-null options, so a passengers tap before then opens nothing.
     */
    private var step: Step.Options? = null

    override fun initView(fragment: RideCreationFragment, view: View) {
        val binding = ContentOptionsBinding.bind(view)
        val optionsDelegate = fragment.viewModel.optionsDelegate
        binding.titleText.text = accessibilityHeader.resolve(view.context)
        binding.passengersButton.setOnClickListener {
            track(RideOptions.PassengerCtaTap)
            step?.let { fragment.navigator.navigateTo(PassengerOptionsFragment.newInstance(it.options.passengers, it.constraints)) }
        }
        // A CompoundButton also calls this listener when isChecked is changed from code and the
        // value differs, so the assignment in bind can reach it too.
        binding.stopWaitingSwitch.setOnCheckedChangeListener { _, checked ->
            track(if (checked) RideOptions.MoreOptionsToggleOn else RideOptions.MoreOptionsToggleOff)
            optionsDelegate.onStopWaitingOnArrivalChanged(checked)
        }
        binding.nextButton.setOnClickListener {
            track(RideOptions.NextCtaTap)
            optionsDelegate.onNextClicked()
        }
    }

    override fun bind(fragment: RideCreationFragment, view: View, disposables: CompositeDisposable) {
        val binding = ContentOptionsBinding.bind(view)
        // A null emission returns early and leaves step and the views as they were.
        bind(fragment.viewModel.optionsDelegate.options, disposables) { (options) ->
            step = options ?: return@bind
            val passengers = options.options.passengers.size
            // The count is passed both as the plural quantity and as the format argument. For 2
            // passengers the plural form for 2 is chosen and shows "2".
            binding.passengersButton.text = TextRef.pluralsRes(R.plurals.ride_options_number_of_passengers, passengers, passengers).resolve(view.context)
            binding.stopWaitingSwitch.isChecked = options.options.stopWaitingOnArrival
            binding.progress.visible(options.creatingRide)
            // While the ride is being created, next stays disabled, so the ride cannot be
            // requested a second time.
            binding.nextButton.isEnabled = !options.creatingRide
        }
    }
}
