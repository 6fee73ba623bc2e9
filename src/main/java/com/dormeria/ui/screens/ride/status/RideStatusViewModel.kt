/*
 * Turns a polled ride into the streams the ride status screen binds. The loop in init reads the
 * ride every POLL_SECONDS or on refresh, and keeps the ride with its product in rides and a Ready
 * State in states. Text and action streams derive from rides; itinerary, marker and map streams
 * derive from states through Mappable and the delegate extensions. errors, destinations and
 * refreshing carry failures, navigation and the pull-to-refresh spinner. Because rides and states
 * replay their last value, a view that subscribes later sees the latest ride at once.
 */
package com.dormeria.ui.screens.ride.status

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.dormeria.R
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.actions.FormatPaymentMethodAction
import com.dormeria.domain.payment.models.Money
import com.dormeria.domain.ride.models.TicketData
import com.dormeria.domain.ride.models.getTicketsData
import com.dormeria.lib.navigator.destination.Destination
import com.dormeria.lib.product.GetAllProductsAction
import com.dormeria.textref.TextRef
import com.dormeria.ui.formatters.address.AddressFormatter
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.formatters.time.TimeRangeFormatter
import com.dormeria.ui.screens.AutoDisposingViewModel
import com.dormeria.ui.screens.payment.userMessage
import com.dormeria.ui.screens.ride.status.delegates.actionMapUpdate
import com.dormeria.ui.screens.ride.status.delegates.destination
import com.dormeria.ui.screens.ride.status.delegates.destinationMarkerInfo
import com.dormeria.ui.screens.ride.status.delegates.dropoff
import com.dormeria.ui.screens.ride.status.delegates.dropoffMarkerInfo
import com.dormeria.ui.screens.ride.status.delegates.getRideData
import com.dormeria.ui.screens.ride.status.delegates.isPublicTransportScheduleVisible
import com.dormeria.ui.screens.ride.status.delegates.origin
import com.dormeria.ui.screens.ride.status.delegates.originMarkerInfo
import com.dormeria.ui.screens.ride.status.delegates.pickup
import com.dormeria.ui.screens.ride.status.delegates.pickupMarkerInfo
import com.dormeria.ui.screens.ride.status.delegates.toLatLng
import com.dormeria.ui.screens.ride.status.map.MapUpdate
import com.dormeria.ui.screens.ride.status.model.PaymentPrice
import com.dormeria.ui.screens.ride.status.model.PositionData
import com.dormeria.ui.screens.ride.status.model.RideStatus
import com.dormeria.ui.screens.ride.status.model.State
import com.dormeria.ui.screens.ride.status.model.toRideStatus
import com.dormeria.ui.widgets.itinerary.ItineraryItem
import com.dormeria.utils.extensions.stationDetails
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.time.Instant
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

/** What the passenger may do with the ride now; [tickets] where it has some. */
data class RideActions(val cancel: Boolean, val rate: Boolean, val tip: Boolean, val tickets: TicketData?)

/** The ride status screen: the ride as the server gives it, fetched again every few seconds. */
class RideStatusViewModel @Inject constructor(
    private val rideId: String,
    val iokiService: IokiService,
    private val getAllProductsAction: GetAllProductsAction,
    private val context: Context,
    private val timeFormatter: TimeFormatter,
    private val timeRangeFormatter: TimeRangeFormatter,
    private val addressFormatter: AddressFormatter,
    private val formatMoneyAction: FormatMoneyAction,
    private val formatPaymentMethodAction: FormatPaymentMethodAction,
) : AutoDisposingViewModel() {

    /**
     * The latest ride with its product; empty until the first load succeeds, which decides whether
     * poll failures are shown.
     */
    private val rides = BehaviorSubject.create<Pair<ApiRideResponse, ApiProduct>>()
    /**
     * Starts at State.Initial, so the Ready-only streams stay silent until a ride loads.
     */
    private val states = BehaviorSubject.createDefault<State>(State.Initial)
    private val errors = PublishSubject.create<TextRef>()
    private val refreshes = PublishSubject.create<Unit>()
    /**
     * True only between refresh and the next loaded result; polls never set it.
     */
    private val refreshing = BehaviorSubject.createDefault(false)
    private val destinations = PublishSubject.create<Destination>()

    /** A failure shows only for the first load and one the user asked for, not for each poll. */
    init {
        // interval(0, …) fires at once and then every 2 seconds; polls are tagged false and user
        // refreshes true. switchMapSingle drops a load still running when the next tick or refresh
        // comes. load never errors, since it wraps failures in Result, so one failed read does not
        // end the loop. Every result turns the spinner off.
        disposables += Observable.interval(0, POLL_SECONDS, TimeUnit.SECONDS).map { false }.mergeWith(refreshes.map { true })
            .switchMapSingle { asked -> load().map { it to asked } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (result, asked) ->
                refreshing.onNext(false)
                result.onSuccess { (ride, product) ->
                    rides.onNext(ride to product)
                    // Each success rebuilds the state from the fresh ride, with the vehicle's
                    // current position and followMe set.
                    states.onNext(State.Ready(ride.getRideData(product), ride.toRideStatus(), PositionData(ride.vehiclePosition, null), followMe = true))
                }.onFailure { if (asked || rides.value == null) errors.onNext(it.userMessage()) }
            }
    }

    /** Each poll asks for the ride; its product only until it is known. */
    private fun load() = iokiService.getRide(rideId).mapResultOrError().flatMap { ride ->
        val known = rides.value?.second?.takeIf { it.id == ride.productId }
        // Products are fetched again only when none is held yet or the ride's productId no longer
        // matches the held one.
        if (known != null) return@flatMap Single.just(ride to known)
        getAllProductsAction().map { result ->
            val product = (result as? GetAllProductsAction.Result.Success)?.products?.find { it.id == ride.productId }
            // A product that is missing, or a products result that isn't Success, throws here and
            // becomes a failure for this poll.
            ride to checkNotNull(product) { "No product ${ride.productId}" }
        }
    }.map { Result.success(it) }.onErrorReturn { Result.failure(it) }

    /**
     * Feeds the vehicle view model that RideStatusFragment creates.
     */
    val rideUpdates: Observable<ApiRideResponse> = rides.map { it.first }

    /**
     * Instant.now() is taken for each state, so time-based texts are measured against the moment
     * that state arrived.
     */
    private val mappable: Observable<Mappable<State>> = states.map {
        Mappable(it, Instant.now(), context.resources, timeFormatter, timeRangeFormatter, addressFormatter, formatMoneyAction, formatPaymentMethodAction)
    }
    private val ready = states.ofType<State.Ready>()

    val origin: Observable<Optional<ItineraryItem>> = mappable.origin
    val pickup: Observable<ItineraryItem> = mappable.pickup
    val dropoff: Observable<ItineraryItem> = mappable.dropoff
    val destination: Observable<Optional<ItineraryItem>> = mappable.destination
    val mapUpdates: Observable<MapUpdate> = states.actionMapUpdate
    val originMarker = mappable.originMarkerInfo
    val pickupMarker = mappable.pickupMarkerInfo
    val dropoffMarker = mappable.dropoffMarkerInfo
    val destinationMarker = mappable.destinationMarkerInfo
    /**
     * distinctUntilChanged keeps polls that bring the same position from moving the marker again.
     */
    val vehiclePosition: Observable<Optional<LatLng>> = ready.map { it.positionData.vehicle?.toLatLng().toOptional() }.distinctUntilChanged()

    /** A cancelled ride's status says why. */
    val statusText: Observable<TextRef> = rides.map { (ride, _) ->
        TextRef.stringRes(ride.toRideStatus().text, ride.cancellationReasonTranslated.orEmpty())
    }.distinctUntilChanged()

    /** Where and when the ride picks the passenger up; a station only where the other end is an address. */
    val pickupDetails: Observable<Optional<String>> = rides.map { (ride, product) ->
        ride.stationDetails(ride.pickup, addressFormatter, timeFormatter, product.timezone).toOptional()
    }.distinctUntilChanged()

    /** The code to show the driver, while the ride is booked and not over. */
    val verificationCode: Observable<Optional<TextRef>> = ready.map { state ->
        state.rideData.verificationCode?.takeIf { state.rideStatus is RideStatus.Booked && state.rideStatus !is RideStatus.Booked.Finished }
            ?.let { TextRef.stringRes(R.string.ride_verification_code, it) }.toOptional()
    }.distinctUntilChanged()

    /**
     * No price gives an empty Optional and hides the fare. A charge shows the formatted Money,
     * together with the payment method when the ride has one, or else the amount alone.
     */
    val fare: Observable<Optional<TextRef>> = ready.map { state ->
        when (val price = state.rideData.paymentPrice) {
            null -> null
            PaymentPrice.NoCharge -> TextRef.stringRes(R.string.ride_fare_no_charge)
            is PaymentPrice.Charge -> formatMoneyAction(Money(price.amount, price.currency)).let { money ->
                state.rideData.paymentMethod?.let { TextRef.stringRes(R.string.ride_fare_paid_with, money, formatPaymentMethodAction(it)) } ?: money
            }
        }.toOptional()
    }.distinctUntilChanged()

    /**
     * cancel: only Upcoming, MovingToPickup or ArrivedAtPickup. rate: only Finished.Unrated. tip:
     * any Finished ride with no tip yet whose product offers tipping. Example: a Finished.Unrated
     * ride without a tip, on a product with tipping, shows both rate and tip.
     */
    val rideActions: Observable<RideActions> = rides.map { (ride, product) ->
        val status = ride.toRideStatus()
        RideActions(
            cancel = status in setOf(RideStatus.Booked.Upcoming, RideStatus.Booked.Current.MovingToPickup, RideStatus.Booked.Current.ArrivedAtPickup),
            rate = status == RideStatus.Booked.Finished.Unrated,
            tip = status is RideStatus.Booked.Finished && ride.tip == null && product.tipping != null,
            tickets = ride.getTicketsData(),
        )
    }.distinctUntilChanged()

    val actionShowError: Observable<TextRef> = errors
    val actionNavigate: Observable<Destination> = destinations

    /**
     * Only refreshes the user asked for show the spinner.
     */
    val progressVisible: Observable<Boolean> = refreshing.distinctUntilChanged()

    fun refresh() {
        // Set before the refresh is emitted, so the spinner is already on when the load starts.
        refreshing.onNext(true)
        refreshes.onNext(Unit)
    }

    /**
     * Does nothing until a Ready state holds a pickup.
     */
    fun onPickupClicked() = (states.value as? State.Ready)?.rideData?.pickup?.let(::openStation)

    fun onDropoffClicked() = (states.value as? State.Ready)?.rideData?.dropoff?.let(::openStation)

    /** A station's details, with its departures where it has a schedule that is still of use. */
    private fun openStation(location: ApiLocation) {
        // A location without a station opens nothing.
        val station = location.station ?: return
        // Decided from the station's schedule URL, the time now and the stop's time.
        val showSchedules = isPublicTransportScheduleVisible(station.publicTransportScheduleUrl, Instant.now(), location.time)
        destinations.onNext(Destination.Ride.Stations(station, context.getString(R.string.ride_station_information_title), rideId, showSchedules))
    }

    private companion object {
        /**
         * Seconds between ride reads.
         */
        const val POLL_SECONDS = 2L
    }
}
