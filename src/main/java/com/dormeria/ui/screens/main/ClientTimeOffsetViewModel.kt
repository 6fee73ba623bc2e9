/*
 * Turns the stream of clock offsets into at most one warning, delivered on the main thread.
 */
package com.dormeria.ui.screens.main

import androidx.lifecycle.ViewModel
import com.dormeria.utils.datetime.TimeOffsetProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.time.Duration
import javax.inject.Inject

/** Warns once when the device's clock is far from the server's, which breaks booking times. */
class ClientTimeOffsetViewModel @Inject constructor(
    timeOffsetProvider: TimeOffsetProvider,
) : ViewModel() {

    /**
     * Passes the first offset beyond five minutes either way; e.g. minus six minutes has an
     * absolute value of six and passes, and take(1) then completes the stream.
     */
    val actionShowTimeOffsetWarning: Observable<Duration> = timeOffsetProvider.offset
        .filter { it.abs() > MAX_OFFSET }
        .take(1)
        .observeOn(AndroidSchedulers.mainThread())

    private companion object {
        val MAX_OFFSET: Duration = Duration.ofMinutes(5)
    }
}
