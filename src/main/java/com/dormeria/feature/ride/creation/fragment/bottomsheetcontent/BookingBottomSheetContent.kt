package com.dormeria.feature.ride.creation.fragment.bottomsheetcontent

import android.view.View
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.fragment.RideCreationFragment
import com.dormeria.feature.ride.creation.viewmodel.BookingViewModel
import com.dormeria.lib.dynamic.bottom.sheet.BottomSheetContent
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

internal class BookingBottomSheetContent @Inject constructor(
    private val viewModel: BookingViewModel,
) : BottomSheetContent<RideCreationFragment> {
    override val layoutResource = R.layout.content_booking
    override val accessibilityHeader: TextRef = TextRef.stringRes(R.string.ride_creation_booking_title)

    /**
     * Tracks the screen each time the content is bound, then wires the cancel click before
     * subscribing, so the streams bound into disposables stop when those are cleared.
     */
    override fun bind(fragment: RideCreationFragment, view: View, disposables: CompositeDisposable) {
        track(Screen.BookingOverview)
        view.bind(fragment, viewModel)
        viewModel.bind(fragment, disposables, view)
    }
}
