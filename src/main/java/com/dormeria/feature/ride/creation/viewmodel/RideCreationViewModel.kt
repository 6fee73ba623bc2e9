/*
 * Holds the whole ride creation flow for one screen scope. The injected primes each register their
 * changes and actions on the shared CompositeKnot, and then compose starts it. The delegates read
 * the same knot's state or feed it changes, and they are exposed so the screen can bind to them
 * directly. stepType maps every state other than Ready to absent and repeats no value. onCleared
 * tears down the knot and the extra disposables.
 */
package com.dormeria.feature.ride.creation.viewmodel

import androidx.lifecycle.ViewModel
import com.dormeria.feature.ride.creation.DialogData
import com.dormeria.feature.ride.creation.DialogEvent
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.viewmodel.delegates.BackButtonClickDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.BackButtonVisibilityDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.CancelRideDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultRideStateTrackingDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultUserLocationDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultVerificationDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.LocationDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.MapDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.MarkerDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.MyLocationButtonDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.NavigateBackDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.OptionsDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.RideOfferDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.TicketReminderDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.PointOfInterestDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.TimeDelegate
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.navigation.drawer.DrawerRepository
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.textref.TextRef
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

/**
 * The ride creation screen: every part of the flow registers itself with the flow's one state
 * machine, which starts once all are in. The screen reaches each part through its delegate.
 */
@RideCreationScope
class RideCreationViewModel @Inject internal constructor(
    private val knot: CompositeKnot<State>,
    primes: Set<@JvmSuppressWildcards PrimeRegistrar<State>>,
    internal val mapDelegate: MapDelegate,
    internal val backButtonClickDelegate: BackButtonClickDelegate,
    internal val backButtonVisibilityDelegate: BackButtonVisibilityDelegate,
    internal val navigateBackDelegate: NavigateBackDelegate,
    internal val timeDelegate: TimeDelegate,
    internal val locationDelegate: LocationDelegate,
    internal val verificationDelegate: DefaultVerificationDelegate,
    internal val optionsDelegate: OptionsDelegate,
    internal val ticketReminderDelegate: TicketReminderDelegate,
    internal val rideOfferDelegate: RideOfferDelegate,
    internal val cancelRideDelegate: CancelRideDelegate,
    internal val bookingViewModel: BookingViewModel,
    internal val dialogs: EventQueue<DialogData<DialogEvent>>,
    private val disposables: CompositeDisposable,
    internal val snackbars: EventQueue<TextRef>,
    internal val destinations: EventQueue<Destination>,
    internal val markerDelegate: MarkerDelegate,
    internal val pointOfInterestDelegate: PointOfInterestDelegate,
    internal val myLocationButtonDelegate: MyLocationButtonDelegate,
    internal val userLocationDelegate: DefaultUserLocationDelegate,
    internal val rideStateTrackingDelegate: DefaultRideStateTrackingDelegate,
    private val drawerRepository: DrawerRepository,
) : ViewModel() {

    /**
     * All primes register first, so the machine starts with every reducer and action of the flow.
     */
    init {
        // Registration follows the iteration order of the injected set.
        primes.forEach { it.registerPrime(knot) }
        knot.compose()
    }

    /** The step on screen; absent until the product is known. */
    internal val stepType: Observable<Optional<Step.Type>> = knot.state
        .map { (it as? State.Ready)?.step?.type.toOptional() }
        .distinctUntilChanged()

    /**
     * Opening the drawer bypasses the state machine.
     */
    fun onMenuClicked() = drawerRepository.open()

    /**
     * The knot is disposed first, which ends its action streams. After that, the disposables this
     * view model received are disposed too.
     */
    override fun onCleared() {
        knot.dispose()
        disposables.dispose()
    }
}
