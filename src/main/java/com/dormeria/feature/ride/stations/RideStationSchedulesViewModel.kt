/*
 * Loads a ride and its product's time zone, then derives two things from them: the ride's time at
 * this station and, when schedules are shown, the station's departures, both formatted in that
 * zone. Results go into subjects that the fragment observes, and failures become user messages on
 * a separate error stream. The first load shares one cached request for both results. Each later
 * refresh asks for the ride and the products again.
 */
package com.dormeria.feature.ride.stations

import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.domain.ride.models.toIcon
import com.dormeria.textref.TextRef
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.screens.AutoDisposingViewModel
import com.dormeria.ui.screens.payment.userMessage
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.time.Instant
import java.time.ZoneId
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

/** One departure as a row shows it: the line's icon and "10:05 · M4 → Hohenschönhausen". */
data class DepartureRow(val icon: Int, val text: String)

/** A station: when the ride is there and, where [showSchedules], its departures from the server. */
class RideStationSchedulesViewModel(
    private val stationId: String,
    rideId: String,
    private val showSchedules: Boolean,
    private val iokiService: IokiService,
    private val timeFormatter: TimeFormatter,
) : AutoDisposingViewModel() {

    /** The ride and its product's zone, in which the ride's time and the departures are given. */
    private val rideInZone = iokiService.getRide(rideId).mapResultOrError().flatMap { ride ->
        iokiService.getProducts().mapResultOrError().map { products -> ride to products.first { it.id == ride.productId }.timezone }
    }
    /**
     * These subjects must be declared before init, because init writes to them directly and
     * through refresh.
     */
    private val rows = BehaviorSubject.create<List<DepartureRow>>()
    private val loading = BehaviorSubject.createDefault(false)
    private val errors = PublishSubject.create<TextRef>()
    private val rideTime = BehaviorSubject.create<Optional<String>>()

    /** The first load of departures waits for the same answer as the ride's time. */
    init {
        // cache makes the time mapping and the first refresh share one ride and products request
        // instead of two. If the product list lacks the ride's product, first fails, and that
        // failure reaches the error handlers like a server error.
        val first = rideInZone.cache()
        // Time is Absent when neither pickup nor dropoff is at this station, or when the matching
        // stop has no time. For example, a dropoff here with a time gives that time formatted in
        // the product's zone.
        disposables += first
            .map { (ride, zone) -> listOfNotNull(ride.pickup, ride.dropoff).find { it.stationId == stationId }?.time?.let { format(it, zone) }.toOptional() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(rideTime::onNext) { errors.onNext(it.userMessage()) }
        refresh(first)
    }

    val time: Observable<Optional<String>> = rideTime
    val departures: Observable<List<DepartureRow>> = rows
    val refreshing: Observable<Boolean> = loading.distinctUntilChanged()
    val actionShowError: Observable<TextRef> = errors

    /** Loads the departures again in the zone of [ride]'s product, the ride asked for anew unless given. */
    fun refresh(ride: Single<Pair<ApiRideResponse, ZoneId>> = rideInZone) {
        // Without schedules nothing loads, and the loading flag never turns true.
        if (!showSchedules) return
        loading.onNext(true)
        // doFinally clears loading after success, error or disposal, so a finished request does
        // not leave the spinner on.
        disposables += ride.flatMap { (_, zone) ->
            iokiService.getStationDepartures(stationId).mapResultOrError()
                .map { list -> list.map { DepartureRow(it.transportType.toIcon(), "${format(it.time, zone)} · ${it.line} → ${it.direction}") } }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loading.onNext(false) }
            .subscribe(rows::onNext) { errors.onNext(it.userMessage()) }
    }

    /**
     * Both the ride time and the departures go through this, so both are shown in the zone passed
     * in.
     */
    private fun format(time: Instant, zone: ZoneId) = timeFormatter.format(time, zone, TimeFormatter.Style.TIME)
}
