/*
 * Declares the my-location button's contract and two pieces used with the knot. A mapper derives
 * the button's state from userLocationData, and a prime builder, typed with
 * DefaultMyLocationButtonDelegate's change, handles a tap from the same data.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import androidx.fragment.app.FragmentActivity
import com.dormeria.feature.ride.creation.domain.MapViewport
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.UserLocationData
import com.dormeria.feature.ride.creation.utils.withMapViewport
import com.dormeria.feature.ride.creation.viewmodel.Action
import de.halfbit.knot.PrimeBuilder
import io.reactivex.Observable
import io.reactivex.functions.Function

/** The my-location button: how it shows, and a tap on it. */
internal interface MyLocationButtonDelegate {
    val myLocationButtonState: Observable<ButtonState>
    fun onMyLocationButtonClicked(hostActivity: FragmentActivity)
}

/** The device's location may not be read, is not known yet, or is known. */
internal enum class ButtonState { PERMISSION_DENIED, LOCATING, LOCATED }

internal class MyLocationButtonStateMapper : Function<State, ButtonState> {
    /**
     * The when is exhaustive over the three UserLocationData cases, so a new case needs its own
     * ButtonState.
     */
    override fun apply(state: State): ButtonState = when (state.userLocationData) {
        UserLocationData.PermissionDenied -> ButtonState.PERMISSION_DENIED
        UserLocationData.Absent -> ButtonState.LOCATING
        is UserLocationData.Present -> ButtonState.LOCATED
    }
}

/**
 * Zoom passed to CenterOnPoint when a tap centres the map on the device.
 */
private const val USER_LOCATION_ZOOM = 16f

/** A tap centres the map on the device where it is known, and asks for the permission where it may not be read. */
internal val MyLocationButtonRegisterPrime: PrimeBuilder<State, DefaultMyLocationButtonDelegate.Change, Action>.() -> Unit = {
    changes {
        reduce<DefaultMyLocationButtonDelegate.Change.MyLocationButtonClicked> { change ->
            when (val location = userLocationData) {
                // The action carries the host activity, which DefaultUserLocationDelegate uses to
                // reach the navigator and start the permission workflow. The state itself is
                // unchanged.
                UserLocationData.PermissionDenied -> this + Action.RequestLocationPermission(change.hostActivity)
                // While the location is still unknown, a tap does nothing.
                UserLocationData.Absent -> only
                is UserLocationData.Present -> withMapViewport(MapViewport.CenterOnPoint(location.point, USER_LOCATION_ZOOM)).only
            }
        }
    }
}
