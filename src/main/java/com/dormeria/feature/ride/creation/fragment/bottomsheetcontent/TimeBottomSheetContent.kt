/*
 * Shows the time step: ride now or later. Each tap sends its tracking event, then calls the
 * matching method on the time delegate. bind hides the later button when laterVisible is false.
 * While verification runs, it shows the spinner and disables both buttons.
 */
package com.dormeria.feature.ride.creation.fragment.bottomsheetcontent

import android.view.View
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.databinding.ContentTimeBinding
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.lib.dynamic.bottom.sheet.BottomSheetContent
import com.dormeria.lib.dynamic.bottom.sheet.bind
import com.dormeria.lib.tracking.event.SetRoute
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.utils.extensions.visible
import io.reactivex.disposables.CompositeDisposable

/** The time step: a ride now, or later. */
internal class TimeBottomSheetContent : BottomSheetContent<RideCreationFragment> {
    override val layoutResource = R.layout.content_time
    override val accessibilityHeader = TextRef.stringRes(R.string.ride_creation_time_title)

    override fun initView(fragment: RideCreationFragment, view: View) {
        val binding = ContentTimeBinding.bind(view)
        val timeDelegate = fragment.viewModel.timeDelegate
        binding.nowButton.setOnClickListener {
            track(SetRoute.SetTimeNowCtaTap)
            timeDelegate.onNowClicked()
        }
        binding.laterButton.setOnClickListener {
            track(SetRoute.SetTimeLaterCtaTap)
            timeDelegate.onLaterClicked()
        }
    }

    override fun bind(fragment: RideCreationFragment, view: View, disposables: CompositeDisposable) {
        val binding = ContentTimeBinding.bind(view)
        bind(fragment.viewModel.timeDelegate.laterVisible, disposables) { binding.laterButton.visible(it) }
        // Both choices are disabled together while verifying, so a second choice cannot start
        // while one is being checked.
        bind(fragment.viewModel.verificationDelegate.verifying, disposables) { verifying ->
            binding.progress.visible(verifying)
            binding.nowButton.isEnabled = !verifying
            binding.laterButton.isEnabled = !verifying
        }
    }
}
