package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import androidx.fragment.app.Fragment

import com.dormeria.textref.TextRef

import io.reactivex.Observable

import java.time.Instant

import kotlin.ranges.ClosedRange

import se.gustavkarlsson.koptional.Optional

interface BookingDelegate {
    fun onBookClicked(hostFragment: Fragment)
    fun onCancelClicked()
    val headerModel: Observable<BookingHeaderModel>
    /**
     * Wrapped in Optional so that "no countdown" can be emitted as a value, since the stream
     * cannot carry null.
     */
    val bookButtonCountdownValue: Observable<Optional<ClosedRange<Instant>>>
    val bookButtonCountdownAccessibilityValue: Observable<Int>
    val progressBarVisible: Observable<Boolean>
    val progressBarText: Observable<TextRef>
    val progressBarCancelVisible: Observable<Boolean>
}
