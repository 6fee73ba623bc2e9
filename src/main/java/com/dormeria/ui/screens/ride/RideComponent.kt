/*
 * Wires the Dagger subcomponent behind one ride's screens and the factory that builds their view
 * models. RideModule binds each action interface to its Default class. A Factory creates the
 * subcomponent with the ride id bound as an instance. RideViewModelFactory asks the app component
 * for that Factory and runs its lambda on the new subcomponent to get the wanted view model.
 */
package com.dormeria.ui.screens.ride

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormeria.BaseComponent
import com.dormeria.domain.payment.actions.DefaultFormatPaymentMethodAction
import com.dormeria.domain.payment.actions.FormatPaymentMethodAction
import com.dormeria.domain.ride.actions.DefaultGetRideAction
import com.dormeria.domain.ride.actions.GetRideAction
import com.dormeria.ui.screens.ride.cancel.CancelRideViewModel
import com.dormeria.ui.screens.ride.cancel.actions.CancelRideAction
import com.dormeria.ui.screens.ride.cancel.actions.DefaultCancelRideAction
import com.dormeria.ui.screens.ride.cancel.actions.DefaultGetInitialCancelRideDataAction
import com.dormeria.ui.screens.ride.cancel.actions.GetInitialCancelRideDataAction
import com.dormeria.ui.screens.ride.rating.DefaultGetRatingCriteriaAction
import com.dormeria.ui.screens.ride.rating.GetRatingCriteriaAction
import com.dormeria.ui.screens.ride.rating.RatingViewModel
import com.dormeria.ui.screens.ride.status.RideStatusViewModel
import com.dormeria.ui.screens.ride.status.actions.DefaultLoadPaymentSetupAction
import com.dormeria.ui.screens.ride.status.actions.LoadPaymentSetupAction
import com.dormeria.ui.screens.ride.status.tipping.TippingViewModel
import com.dormeria.ui.screens.ride.status.tipping.actions.DefaultLoadInitialTippingDataAction
import com.dormeria.ui.screens.ride.status.tipping.actions.LoadInitialTippingDataAction
import dagger.Binds
import dagger.BindsInstance
import dagger.Module
import dagger.Subcomponent

/** The screens of one booked ride (status, cancel, rating, tipping), with the ride's id. */
@Subcomponent(modules = [RideModule::class, CancelRideViewModel.Binder::class])
interface RideComponent {

    fun rideStatusViewModel(): RideStatusViewModel

    fun cancelRideViewModel(): CancelRideViewModel

    fun ratingViewModel(): RatingViewModel

    fun tippingViewModel(): TippingViewModel

    @Subcomponent.Factory
    interface Factory {
        fun create(@BindsInstance rideId: String): RideComponent
    }
}

@Module
internal abstract class RideModule {

    @Binds
    abstract fun getRide(action: DefaultGetRideAction): GetRideAction

    @Binds
    abstract fun getInitialCancelRideData(action: DefaultGetInitialCancelRideDataAction): GetInitialCancelRideDataAction

    @Binds
    abstract fun cancelRide(action: DefaultCancelRideAction): CancelRideAction

    @Binds
    abstract fun getRatingCriteria(action: DefaultGetRatingCriteriaAction): GetRatingCriteriaAction

    @Binds
    abstract fun loadPaymentSetup(action: DefaultLoadPaymentSetupAction): LoadPaymentSetupAction

    @Binds
    abstract fun loadInitialTippingData(action: DefaultLoadInitialTippingDataAction): LoadInitialTippingDataAction

    @Binds
    abstract fun formatPaymentMethod(action: DefaultFormatPaymentMethodAction): FormatPaymentMethodAction
}

/** Makes the view model of one of the ride's screens from the app's graph. */
class RideViewModelFactory(private val rideId: String, private val create: RideComponent.() -> ViewModel) : ViewModelProvider.Factory {

    /**
     * modelClass is never consulted. Every call builds a new subcomponent for rideId and returns
     * whatever the lambda gives, so the unchecked cast holds only when that lambda's model matches
     * the requested class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        BaseComponent.instance.rideComponentFactory().create(rideId).create() as T
}
