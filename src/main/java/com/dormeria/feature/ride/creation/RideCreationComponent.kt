/*
 * Wires one ride creation flow as a Dagger subcomponent. The factory takes the StartData the flow
 * was opened with and binds it as an instance. KnotModule builds the flow's CompositeKnot state
 * machine from that data, along with the per-flow event queues and the disposable container.
 * RideCreationModule binds each delegate and action interface to its Default class and adds the
 * delegates that act as primes to a set. Everything marked @RideCreationScope is made once per
 * component, so one flow shares its knot, queues and scoped parts, and the next flow gets fresh
 * ones.
 */
package com.dormeria.feature.ride.creation

import android.content.Context
import com.dormeria.dagger.Computation
import com.dormeria.domain.payment.actions.DefaultFormatPaymentMethodAction
import com.dormeria.domain.payment.actions.DefaultPurchaseBookingAction
import com.dormeria.domain.payment.actions.DefaultSavePreferredPaymentMethodAction
import com.dormeria.domain.payment.actions.FormatPaymentMethodAction
import com.dormeria.domain.payment.actions.PurchaseBookingAction
import com.dormeria.domain.payment.actions.SavePreferredPaymentMethodAction
import com.dormeria.domain.payment.actions.util.DefaultPreferredPaymentMethodRepository
import com.dormeria.domain.payment.actions.util.PreferredPaymentMethodRepository
import com.dormeria.feature.ride.creation.actions.CancelRideAction
import com.dormeria.feature.ride.creation.actions.CreateBookingOptionsAction
import com.dormeria.feature.ride.creation.actions.CreateRideAction
import com.dormeria.feature.ride.creation.actions.DefaultCreateRideAction
import com.dormeria.feature.ride.creation.actions.DefaultLoadPaymentSetupAction
import com.dormeria.feature.ride.creation.actions.DefaultSetTicketReminderSeenAction
import com.dormeria.feature.ride.creation.actions.DefaultShouldShowTicketReminderAction
import com.dormeria.feature.ride.creation.actions.LoadPaymentSetupAction
import com.dormeria.feature.ride.creation.actions.SetTicketReminderSeenAction
import com.dormeria.feature.ride.creation.actions.ShouldShowTicketReminderAction
import com.dormeria.feature.ride.creation.actions.DefaultCreateBookingOptionsAction
import com.dormeria.feature.ride.creation.actions.DefaultGetRecommendedMapViewportAction
import com.dormeria.feature.ride.creation.actions.DefaultInquireRideAction
import com.dormeria.feature.ride.creation.actions.DefaultReverseGeocodeAction
import com.dormeria.feature.ride.creation.actions.DefaultUpdateSelectedProductAction
import com.dormeria.feature.ride.creation.actions.GetRecommendedMapViewportAction
import com.dormeria.feature.ride.creation.actions.InquireRideAction
import com.dormeria.feature.ride.creation.actions.ReverseGeocodeAction
import com.dormeria.feature.ride.creation.actions.UpdateSelectedProductAction
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.search.actions.DefaultGetStationsAction
import com.dormeria.feature.ride.creation.search.actions.GetStationsAction
import com.dormeria.feature.ride.creation.viewmodel.RideCreationViewModel
import com.dormeria.feature.ride.creation.viewmodel.delegates.BackButtonClickDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.BackButtonVisibilityDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.CancelRideDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultCancelRideDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultObserveRideDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultOptionsDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultRideOfferDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultTicketReminderDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.OptionsDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.RideOfferDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.TicketReminderDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.BookingDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.BookingItineraryDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.DefaultBookingDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.DefaultBookingItineraryDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.DefaultPaymentSelectionDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.booking.PaymentSelectionDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultAnnouncementsDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultBackButtonDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultLocationDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultMapDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultMarkerDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultMyLocationButtonDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultPointOfInterestDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultProductDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultReverseGeocodingDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultTimeDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultUserLocationDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.DefaultVerificationDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.LocationDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.MapDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.MarkerDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.MyLocationButtonDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.NavigateBackDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.PointOfInterestDelegate
import com.dormeria.feature.ride.creation.viewmodel.delegates.TimeDelegate
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.location.actions.DefaultGetLocationPermissionAction
import com.dormeria.lib.location.actions.GetLocationPermissionAction
import com.dormeria.lib.local.storage.SharedPreferencesPersistedValue
import com.dormeria.plugins.ride.DefaultRideObserver
import com.dormeria.plugins.ride.RideObserver
import com.dormeria.plugins.userprofile.DefaultUserProfileRepository
import com.dormeria.plugins.userprofile.UserProfileRepository
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.textref.TextRef
import dagger.Binds
import dagger.BindsInstance
import dagger.Module
import dagger.Provides
import dagger.Subcomponent
import dagger.multibindings.IntoSet
import de.halfbit.knot.CompositeKnot
import de.halfbit.knot.compositeKnot
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The graph of one ride creation flow, made when its screen's view model is made. */
@RideCreationScope
@Subcomponent(modules = [KnotModule::class, RideCreationModule::class, CancelRideAction.Binders::class])
interface RideCreationComponent {

    /**
     * Each call asks this component's graph for a RideCreationViewModel. Scoped parts it depends
     * on are the same objects the rest of this flow gets.
     */
    fun viewModel(): RideCreationViewModel

    /**
     * Dagger generates the implementation of this factory interface.
     */
    @Subcomponent.Factory
    interface Factory {
        fun create(@BindsInstance startData: StartData): RideCreationComponent
    }
}

/** The flow's state machine, started from what the flow was opened with. */
@Module
internal class KnotModule {

    /** Read by [InitialStateSetup]; set when the knot is made. */
    lateinit var startData: StartData

    /**
     * Scoped, so every part of one flow that injects CompositeKnot<State> shares one knot and one
     * state.
     */
    @Provides
    @RideCreationScope
    fun knot(startData: StartData, getLocationPermissionAction: GetLocationPermissionAction): CompositeKnot<State> {
        // Assigned before compositeKnot runs the state block, because InitialStateSetup reads it
        // through this@KnotModule. Reading a lateinit before it is assigned throws.
        this.startData = startData
        // This block declares only the state; no changes or actions are set up here.
        return compositeKnot {
            // Sets the initial state and the scheduler on which state is delivered.
            state {
                // Builds the initial state by handing InitialStateSetup the permission action and
                // this module, then applying it to the state builder.
                InitialStateSetup(getLocationPermissionAction, this@KnotModule)(this)
                // State is delivered on the Android main thread, so observers receive it on the
                // thread that owns the views.
                observeOn = AndroidSchedulers.mainThread()
            }
        }
    }

    @Provides
    @ProductId
    fun productId(startData: StartData): String? = startData.productId

    /** Messages for the screen's snackbar. */
    @Provides
    @RideCreationScope
    fun snackbars() = EventQueue<TextRef>()

    /** Screens to open from the flow. */
    @Provides
    @RideCreationScope
    fun destinations() = EventQueue<Destination>()

    @Provides
    @Computation
    fun computation(): Scheduler = Schedulers.computation()

    /** Dialogs for the screen to show; their buttons answer with an event. */
    @Provides
    @RideCreationScope
    fun dialogs() = EventQueue<DialogData<DialogEvent>>()

    /** What the flow's parts follow until the flow ends. */
    @Provides
    @RideCreationScope
    fun disposables() = CompositeDisposable()

    /**
     * Unscoped, so each injection gets a new repository. They all wrap the private "payment"
     * preferences under the key "preferred_payment_method", so they all read and write the same
     * stored value.
     */
    @Provides
    fun preferredPaymentMethodRepository(context: Context): PreferredPaymentMethodRepository = DefaultPreferredPaymentMethodRepository(
        SharedPreferencesPersistedValue(context.getSharedPreferences("payment", Context.MODE_PRIVATE), "preferred_payment_method"),
    )
}

@Module
internal abstract class RideCreationModule {

    /**
     * DefaultMapDelegate is bound here and again into the prime set below.
     */
    @Binds abstract fun mapDelegate(delegate: DefaultMapDelegate): MapDelegate
    /**
     * DefaultBackButtonDelegate answers for click handling here, for visibility and navigate-back
     * on the next two lines, and is also a prime below. Those four bindings give one shared object
     * only if the class itself carries a scope; otherwise each injection gets its own.
     */
    @Binds abstract fun backButtonClickDelegate(delegate: DefaultBackButtonDelegate): BackButtonClickDelegate
    @Binds abstract fun backButtonVisibilityDelegate(delegate: DefaultBackButtonDelegate): BackButtonVisibilityDelegate
    @Binds abstract fun navigateBackDelegate(delegate: DefaultBackButtonDelegate): NavigateBackDelegate
    /**
     * DefaultTimeDelegate, like most classes in this group, is bound both to its interface and
     * into the prime set.
     */
    @Binds abstract fun timeDelegate(delegate: DefaultTimeDelegate): TimeDelegate
    @Binds abstract fun locationDelegate(delegate: DefaultLocationDelegate): LocationDelegate
    @Binds abstract fun optionsDelegate(delegate: DefaultOptionsDelegate): OptionsDelegate
    @Binds abstract fun ticketReminderDelegate(delegate: DefaultTicketReminderDelegate): TicketReminderDelegate
    /**
     * The ride offer and cancel delegates and the three booking delegates on the next lines each
     * also appear in the prime set.
     */
    @Binds abstract fun rideOfferDelegate(delegate: DefaultRideOfferDelegate): RideOfferDelegate
    @Binds abstract fun cancelRideDelegate(delegate: DefaultCancelRideDelegate): CancelRideDelegate
    @Binds abstract fun bookingDelegate(delegate: DefaultBookingDelegate): BookingDelegate
    @Binds abstract fun paymentSelectionDelegate(delegate: DefaultPaymentSelectionDelegate): PaymentSelectionDelegate
    @Binds abstract fun bookingItineraryDelegate(delegate: DefaultBookingItineraryDelegate): BookingItineraryDelegate
    /**
     * Marker delegate has only this interface binding; it is not added to the prime set.
     */
    @Binds abstract fun markerDelegate(delegate: DefaultMarkerDelegate): MarkerDelegate
    @Binds abstract fun myLocationButtonDelegate(delegate: DefaultMyLocationButtonDelegate): MyLocationButtonDelegate
    @Binds abstract fun pointOfInterestDelegate(delegate: DefaultPointOfInterestDelegate): PointOfInterestDelegate

    /**
     * Actions: each interface is served by its Default class, and this line is the only place in
     * the component that chooses that class.
     */
    @Binds abstract fun getRecommendedMapViewportAction(action: DefaultGetRecommendedMapViewportAction): GetRecommendedMapViewportAction
    @Binds abstract fun updateSelectedProductAction(action: DefaultUpdateSelectedProductAction): UpdateSelectedProductAction
    @Binds abstract fun reverseGeocodeAction(action: DefaultReverseGeocodeAction): ReverseGeocodeAction
    @Binds abstract fun inquireRideAction(action: DefaultInquireRideAction): InquireRideAction
    @Binds abstract fun createBookingOptionsAction(action: DefaultCreateBookingOptionsAction): CreateBookingOptionsAction
    /**
     * Inside this flow's graph, UserProfileRepository resolves to DefaultUserProfileRepository
     * through this line.
     */
    @Binds abstract fun userProfileRepository(repository: DefaultUserProfileRepository): UserProfileRepository
    /**
     * The knot provider in KnotModule takes GetLocationPermissionAction, which resolves through
     * this binding.
     */
    @Binds abstract fun getLocationPermissionAction(action: DefaultGetLocationPermissionAction): GetLocationPermissionAction
    @Binds abstract fun createRideAction(action: DefaultCreateRideAction): CreateRideAction
    @Binds abstract fun shouldShowTicketReminderAction(action: DefaultShouldShowTicketReminderAction): ShouldShowTicketReminderAction
    @Binds abstract fun setTicketReminderSeenAction(action: DefaultSetTicketReminderSeenAction): SetTicketReminderSeenAction
    @Binds abstract fun rideObserver(observer: DefaultRideObserver): RideObserver
    /**
     * The payment actions for the booking step. In this component's modules,
     * PreferredPaymentMethodRepository is provided only by KnotModule.
     */
    @Binds abstract fun loadPaymentSetupAction(action: DefaultLoadPaymentSetupAction): LoadPaymentSetupAction
    @Binds abstract fun savePreferredPaymentMethodAction(action: DefaultSavePreferredPaymentMethodAction): SavePreferredPaymentMethodAction
    @Binds abstract fun formatPaymentMethodAction(action: DefaultFormatPaymentMethodAction): FormatPaymentMethodAction
    @Binds abstract fun purchaseBookingAction(action: DefaultPurchaseBookingAction): PurchaseBookingAction
    /**
     * GetStationsAction comes from the search package and is resolved inside this flow through
     * this binding.
     */
    @Binds abstract fun getStationsAction(action: DefaultGetStationsAction): GetStationsAction

    @Binds @IntoSet abstract fun productPrime(delegate: DefaultProductDelegate): PrimeRegistrar<State>
    /**
     * Both this binding and the MapDelegate binding above point at DefaultMapDelegate.
     */
    @Binds @IntoSet abstract fun mapPrime(delegate: DefaultMapDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun backButtonPrime(delegate: DefaultBackButtonDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun reverseGeocodingPrime(delegate: DefaultReverseGeocodingDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun timePrime(delegate: DefaultTimeDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun locationPrime(delegate: DefaultLocationDelegate): PrimeRegistrar<State>
    /**
     * The verification, observe-ride, user-location and announcements delegates, and the product
     * and reverse-geocoding ones above, appear only in this set, with no interface binding in this
     * module.
     */
    @Binds @IntoSet abstract fun verificationPrime(delegate: DefaultVerificationDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun optionsPrime(delegate: DefaultOptionsDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun ticketReminderPrime(delegate: DefaultTicketReminderDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun rideOfferPrime(delegate: DefaultRideOfferDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun observeRidePrime(delegate: DefaultObserveRideDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun cancelRidePrime(delegate: DefaultCancelRideDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun bookingPrime(delegate: DefaultBookingDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun paymentSelectionPrime(delegate: DefaultPaymentSelectionDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun bookingItineraryPrime(delegate: DefaultBookingItineraryDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun myLocationButtonPrime(delegate: DefaultMyLocationButtonDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun userLocationPrime(delegate: DefaultUserLocationDelegate): PrimeRegistrar<State>
    @Binds @IntoSet abstract fun pointOfInterestPrime(delegate: DefaultPointOfInterestDelegate): PrimeRegistrar<State>
    /**
     * The last entry; the set has nineteen contributions, one for each line from productPrime down
     * to this one.
     */
    @Binds @IntoSet abstract fun announcementsPrime(delegate: DefaultAnnouncementsDelegate): PrimeRegistrar<State>
}
