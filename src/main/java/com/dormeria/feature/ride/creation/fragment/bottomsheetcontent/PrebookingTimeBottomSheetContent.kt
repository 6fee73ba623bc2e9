/*
 * Lets the user book a ride ahead. The user steps through days, sets the hour and minute on a time
 * picker, and chooses departure or arrival; apply sends the result to the time delegate. Each
 * timePickerConfig emission sets the picker to the initial time and attaches new click listeners
 * that capture that config. The chosen day is kept in a field so it is not lost when the config
 * emits again. While verification runs, a spinner shows and apply is disabled.
 */
package com.dormeria.feature.ride.creation.fragment.bottomsheetcontent

import android.view.View
import com.dormeria.domain.ride.models.Lounge
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.databinding.ContentPrebookingTimeBinding
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.feature.ride.creation.utils.getInitialTimeConverted
import com.dormeria.feature.ride.creation.utils.setTime
import com.dormeria.lib.dynamic.bottom.sheet.BottomSheetContent
import com.dormeria.lib.dynamic.bottom.sheet.bind
import com.dormeria.lib.tracking.event.SetRoute
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.utils.extensions.visible
import io.reactivex.disposables.CompositeDisposable
import java.time.Duration
import java.time.Instant

/** Picking a time ahead: the day, the time of day, and whether it is the departure or the arrival. */
internal class PrebookingTimeBottomSheetContent : BottomSheetContent<RideCreationFragment> {
    override val layoutResource = R.layout.content_prebooking_time
    override val accessibilityHeader = TextRef.stringRes(R.string.ride_creation_time_title)

    /**
     * Formats the day label in the config's time zone.
     */
    private val timeFormatter = TimeFormatter()
    /**
     * Kept across config emissions, so a day the user stepped to is not reset to the initial day.
     * Null only until the first config arrives.
     */
    private var day: Instant? = null

    override fun bind(fragment: RideCreationFragment, view: View, disposables: CompositeDisposable) {
        val binding = ContentPrebookingTimeBinding.bind(view)
        val timeDelegate = fragment.viewModel.timeDelegate
        bind(timeDelegate.timePickerConfig, disposables) { (config) ->
            config ?: return@bind
            // The converted initial time is used when it exists, otherwise the booking time's own
            // time.
            val initial = config.getInitialTimeConverted() ?: config.initialBookingTime.time
            // Every day change goes through here, so the field and the label always show the same
            // day.
            fun showDay(shown: Instant) {
                day = shown
                binding.dateText.text = timeFormatter.format(shown, config.timezone, TimeFormatter.Style.DAY)
            }
            showDay(day ?: initial)
            // The hour and minute are read in the config's zone. For example, 13:30 UTC in a zone
            // two hours ahead sets the picker to 15:30.
            initial.atZone(config.timezone).let {
                binding.timePicker.hour = it.hour
                binding.timePicker.minute = it.minute
            }
            // Listeners are set again on each emission, replacing the old ones, so taps always use
            // the latest config.
            binding.previousDayButton.setOnClickListener {
                track(SetRoute.TimepickerPrevDayCtaTap)
                // Subtracts exactly 24 hours as an Instant; the label then formats the result in
                // the config's zone.
                showDay(day!!.minus(Duration.ofDays(1)))
            }
            binding.nextDayButton.setOnClickListener {
                track(SetRoute.TimepickerNextDayCtaTap)
                showDay(day!!.plus(Duration.ofDays(1)))
            }
            // These two buttons only send tracking events. Which one counts is read from
            // arrivalButton.isChecked when apply is tapped.
            binding.departureButton.setOnClickListener { track(SetRoute.TimepickerDepartureCtaTap) }
            binding.arrivalButton.setOnClickListener { track(SetRoute.TimepickerArrivalCtaTap) }
            binding.applyButton.setOnClickListener {
                track(SetRoute.TimepickerApplyCtaTap)
                val time = day!!.setTime(binding.timePicker.hour, binding.timePicker.minute, config.timezone)
                // The time is the kept day with the picker's hour and minute set in the config's
                // zone; if arrival is not checked, the time counts as departure.
                timeDelegate.onTimePicked(time, if (binding.arrivalButton.isChecked) Lounge.Arrival else Lounge.Departure)
            }
        }
        bind(fragment.viewModel.verificationDelegate.verifying, disposables) { verifying ->
            binding.progress.visible(verifying)
            binding.applyButton.isEnabled = !verifying
        }
    }
}
