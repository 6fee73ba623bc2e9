/*
 * Exposes the my-location button state as a deduplicated stream mapped from the shared state, and
 * forwards clicks into the knot as a Change. The reducer for that Change comes from
 * MyLocationButtonRegisterPrime, which registerPrime attaches to the knot.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import androidx.fragment.app.FragmentActivity

import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.lib.knot.PrimeRegistrar

import de.halfbit.knot.CompositeKnot

import io.reactivex.Observable

import javax.inject.Inject

@RideCreationScope
internal class DefaultMyLocationButtonDelegate @Inject constructor(
    private val knot: CompositeKnot<State>
) : MyLocationButtonDelegate, PrimeRegistrar<State> {

    override val myLocationButtonState: Observable<ButtonState> =
        knot.state.map(MyLocationButtonStateMapper())
            .distinctUntilChanged()

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime(MyLocationButtonRegisterPrime)
    }

    override fun onMyLocationButtonClicked(hostActivity: FragmentActivity) {
        // The host activity travels inside the Change, so the reducer handling the click can use
        // it. The change object holds a reference to the activity until it is reduced.
        knot.change.accept(Change.MyLocationButtonClicked(hostActivity))
    }

    internal sealed class Change {
        internal data class MyLocationButtonClicked(val hostActivity: FragmentActivity) : Change()
    }
}
