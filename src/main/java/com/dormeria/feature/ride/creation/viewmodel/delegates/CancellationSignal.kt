/*
 * Wraps a CancellationNote as an Action, so a cancellation message can travel the same action path
 * as other Actions.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.CancellationNote

internal sealed class CancellationSignal : Action {
    data class ShowCancellation(
        val cancellationNote: CancellationNote
    ) : CancellationSignal()
}
