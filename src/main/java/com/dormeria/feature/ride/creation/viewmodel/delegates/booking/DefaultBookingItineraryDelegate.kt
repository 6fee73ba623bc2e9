/*
 * Turns the ride-creation knot state into booking-screen streams: a header with the departure day
 * and passenger count, and a formatted row for each hop of the selected solution. Both streams
 * give a value only while the state holds a booking step with ride data and a matching solution.
 * Otherwise they fall back to empty text or an empty list. A station tap is sent into the knot as
 * ItineraryChange.StationClicked. The reducer set up in registerPrime turns it into an
 * ItinerarySignal action, and the action watcher pushes that signal into signalSubject, which
 * actionNavigateToStationDetails maps into navigation data. Taps lead to navigation only after
 * registerPrime has run.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates.booking

import com.dormeria.domain.map.models.Point
import com.dormeria.domain.ride.models.DisplayTimes
import com.dormeria.domain.ride.models.displayTimesObject
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.domain.solutionWithId
import com.dormeria.feature.ride.creation.utils.getTransportTypeColor
import com.dormeria.feature.ride.creation.utils.getTransportTypeIcon
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.textref.TextRef
import com.dormeria.ui.formatters.address.AddressFormatter
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.formatters.time.TimeRangeFormatter
import com.dormeria.utils.datetime.TimeProvider
import com.dormeria.utils.extensions.mapNotNull
import de.halfbit.knot.CompositeKnot
import de.halfbit.knot.Effect
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.toOptional

@RideCreationScope
internal class DefaultBookingItineraryDelegate @Inject constructor(
    private val knot: CompositeKnot<State>,
    private val timeProvider: TimeProvider,
    private val timeFormatter: TimeFormatter,
    private val timeRangeFormatter: TimeRangeFormatter,
    private val addressFormatter: AddressFormatter,
) : BookingItineraryDelegate, PrimeRegistrar<State> {

    /**
     * The header joins the first hop's first departure time, formatted with the DAY style in the
     * ride's timezone, and the passenger count, with an em dash between them. For two passengers
     * the plural resource gets 2 both as its quantity and as its format argument. If the first hop
     * has no departure time the result is null, becomes Absent, and is shown as TextRef.EMPTY.
     */
    override val bookingDateAndPassengers: Observable<TextRef> =
        knot.state.mapDistinctWhenReady { state ->
            val step = state.step as? Step.Booking ?: return@mapDistinctWhenReady Absent
            // Each early return yields Absent, which the trailing map turns into empty text rather
            // than skipping the emission.
            val rideData = step.info?.rideData ?: return@mapDistinctWhenReady Absent
            val solution = rideData.solutionWithId(step.solutionId) ?: return@mapDistinctWhenReady Absent

            solution.hops.first().from?.displayTimes?.firstOrNull()?.let { time ->
                val passengers = rideData.passengers.size
                TextRef.string(
                    "%s \u2014 %s",
                    TextRef.string(timeFormatter.format(time, rideData.timezone, TimeFormatter.Style.DAY).toString()),
                    TextRef.pluralsRes(R.plurals.ride_options_number_of_passengers, passengers, passengers)
                )
            }.toOptional()
        }.map { it.value ?: TextRef.EMPTY }

    /**
     * Builds one ItineraryHop per hop, in solution order; any missing piece of state yields an
     * empty list.
     */
    override val itineraryHops: Observable<List<ItineraryHop>> =
        knot.state.mapDistinctWhenReady { state ->
            val step = state.step as? Step.Booking ?: return@mapDistinctWhenReady Absent
            val rideData = step.info?.rideData ?: return@mapDistinctWhenReady Absent
            val solution = rideData.solutionWithId(step.solutionId) ?: return@mapDistinctWhenReady Absent

            solution.hops.map { hop ->
                val vehicle = hop.vehicle
                val details = hop.details
                // The title comes from the first source that applies: the vehicle nickname wins
                // outright. Otherwise the details name and direction are combined through a string
                // resource when both exist, or one is used alone, or the title is empty.
                val hopTitle = when {
                    vehicle != null -> TextRef.string(vehicle.nickname)
                    details != null -> {
                        val name = details.name
                        val direction = details.direction
                        when {
                            name != null && direction != null ->
                                TextRef.stringRes(
                                    R.string.ride_booking_transport_mode_information,
                                    name,
                                    direction
                                )
                            name != null -> TextRef.string(name)
                            direction != null -> TextRef.string(direction)
                            else -> TextRef.EMPTY
                        }
                    }
                    else -> TextRef.EMPTY
                }
                // fromToToDuration turns seconds into minutes and rounds up only when the leftover
                // is over 30 seconds. For 95 s that gives 1 + 1 = 2, while 150 s gives 2 + 0 = 2
                // because a leftover of exactly 30 does not round up. onStationClicked feeds the
                // tapped station id back into the knot, where the StationClicked reducer handles
                // it.
                ItineraryHop(
                    fromName = addressFormatter.format(hop.from),
                    fromTime = formatTime(state.step, hop.from.displayTimesObject).toString(),
                    fromLocation = Point(hop.from.lat, hop.from.lng),
                    fromStationId = hop.from.stationId,
                    toName = addressFormatter.format(hop.to),
                    toTime = hop.to.run {
                        // Arrival times are used only if at least one entry is non-null.
                        if (displayTimes.filterNotNull().isNotEmpty()) {
                            formatTime(state.step, displayTimesObject).toString()
                        } else {
                            // Without arrival times, estimate the arrival from departure plus hop duration
                            val estimatedArrivalTime = hop.from.displayTimes.firstOrNull()
                                ?.plusSeconds(hop.duration.toLong())
                                ?.let { DisplayTimes.Single(it) }
                                ?: DisplayTimes.MissingOrFaulty

                            // For example, a departure at 10:00 plus a 900 s duration becomes a
                            // Single of 10:15. With no departure time the value is
                            // MissingOrFaulty, and formatTime renders that as an empty string.
                            formatTime(state.step, estimatedArrivalTime)
                        }.toString()
                    },
                    toLocation = Point(hop.to.lat, hop.to.lng),
                    toStationId = hop.to.stationId,
                    fromToToDuration = (hop.duration / 60 + if (hop.duration % 60 > 30) 1 else 0),
                    transportMode = hop.transportMode,
                    transportModeInformation = hopTitle,
                    transportIcon = hop.getTransportTypeIcon(),
                    transportColor = hop.getTransportTypeColor(),
                    onStationClicked = {
                        knot.change.accept(ItineraryChange.StationClicked(it))
                    },
                )
            }.toOptional()
        }.map { it.value.orEmpty() }

    /**
     * A PublishSubject replays nothing, so a signal reaches only the subscribers present when it
     * is emitted. Every access of the getter below builds a new mapped stream, but all of them
     * read from this one subject.
     */
    private val signalSubject = PublishSubject.create<ItinerarySignal>()
    /**
     * The schedule button needs both the signal's checkSchedules flag and a visible schedule URL
     * for the current time and the stop's time.
     */
    override val actionNavigateToStationDetails: Observable<NavigateToStationDetailsData>
        get() = signalSubject.mapNotNull { signal ->
            when (signal) {
                is ItinerarySignal.NavigateToStationDetailsSignal ->
                    NavigateToStationDetailsData(
                        station = signal.station,
                        title = signal.title,
                        showScheduleButton =
                            signal.checkSchedules &&
                                signal.station.publicTransportScheduleUrl.let { url ->
                                    isPublicTransportScheduleVisible(url, timeProvider.now(), signal.time)
                                },
                        rideId = signal.rideId,
                    )
                else -> null
            }
        }

    /**
     * The knot passed in is the one these registrations attach to, so it should be the same knot
     * whose state the streams above read.
     */
    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<ItineraryChange, Action> {
            changes {
                // Outside a ready booking step the state is returned unchanged with no action.
                // Otherwise the reducer flattens the hops into their endpoints in order, from then
                // to for each hop, and takes the first endpoint whose stationId matches. For a
                // station shared by consecutive hops, that means the earlier hop's arrival entry
                // supplies the time.
                reduce<ItineraryChange.StationClicked> { change ->
                    when (val step = (this as? State.Ready)?.step as? Step.Booking) {
                        null -> Effect.WithAction(this, null)
                        else -> {
                            val station = step.info?.rideData?.run {
                                solutionWithId(step.solutionId)?.run {
                                    hops.flatMap { listOf(it.from, it.to) }
                                }?.firstOrNull { it.stationId == change.stationId }?.let { stationLocation ->
                                    ItinerarySignal.NavigateToStationDetailsSignal(
                                        station = stationLocation.station ?: return@let null,
                                        title = TextRef.stringRes(R.string.ride_station_information_title),
                                        time = stationLocation.time,
                                        checkSchedules = true,
                                        rideId = step.rideId,
                                    )
                                }
                            }
                            // The state itself is not changed; it is only paired with the signal,
                            // or with null when no endpoint matched or the matching endpoint has
                            // no station.
                            this + station
                        }
                    }
                }
            }
            actions {
                // Each emitted signal is forwarded to signalSubject, which is how reducer output
                // reaches actionNavigateToStationDetails.
                watch<ItinerarySignal> { signalSubject.onNext(it) }
            }
        }
    }

    /**
     * The timezone comes from the booking step's ride data. Single times use the TIME style,
     * ranges go through the range formatter, and any other DisplayTimes variant, or a step that is
     * not a booking step, gives an empty string.
     */
    private fun formatTime(step: Step, displayTimesObject: DisplayTimes): CharSequence =
        (step as? Step.Booking)
            ?.info
            ?.rideData
            ?.let { rideData ->
                when (displayTimesObject) {
                    is DisplayTimes.Single ->
                        timeFormatter.format(
                            displayTimesObject.time,
                            rideData.timezone,
                            TimeFormatter.Style.TIME
                        )
                    is DisplayTimes.Range ->
                        timeRangeFormatter.format(
                            displayTimesObject.range,
                            rideData.timezone
                        )
                    else -> ""
                }
            }
            ?: ""
}
