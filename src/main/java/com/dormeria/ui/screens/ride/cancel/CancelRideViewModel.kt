/*
 * Defines the cancel screen's state as Observable streams and its user actions as methods, so a
 * fragment can observe and drive cancellation through this type alone.
 */
package com.dormeria.ui.screens.ride.cancel

import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.AutoDisposingViewModel
import dagger.Binds
import dagger.Module
import io.reactivex.Observable
import se.gustavkarlsson.koptional.Optional

abstract class CancelRideViewModel : AutoDisposingViewModel() {

    abstract val hasFee: Observable<Boolean>
    abstract val infoMessageText: Observable<Optional<TextRef>>
    abstract val progressVisible: Observable<Boolean>
    abstract val cancelButtonText: Observable<TextRef>
    abstract val cancelButtonEnabled: Observable<Boolean>
    abstract val cancellationReasons: Observable<List<String>>
    abstract val retryDialogText: Observable<Optional<TextRef>>
    abstract val completed: Observable<Unit>
    abstract val error: Observable<TextRef>

    abstract fun cancelRide()
    abstract fun refreshData()
    /**
     * The position indexes the list most recently emitted by cancellationReasons.
     */
    abstract fun cancellationReasonSelected(position: Int)

    /**
     * A Dagger module that binds DefaultCancelRideViewModel wherever a CancelRideViewModel is
     * requested.
     */
    @Module
    abstract class Binder {

        @Binds
        abstract fun bind(impl: DefaultCancelRideViewModel): CancelRideViewModel
    }
}
