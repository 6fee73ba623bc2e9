/*
 * Turns the ride solutions offered by the server into RideOffer display models for the offers
 * step, and reads that step from the feature State. toRideOffer builds its hop chain from
 * non-walking, supported hops only. It formats the start time, fare, transfer count, total minutes
 * and walking minutes, and picks a tracking event from the mix of hop modes.
 * whenReadyAndOffersStep runs its block only when the state is Ready at an Offers step; any other
 * state comes back unchanged with no action.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.api.models.ApiFare
import com.dormeria.api.models.ApiOfferedSolution
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.models.Money
import com.dormeria.domain.ride.models.DisplayTimes
import com.dormeria.domain.ride.models.displayTimesObject
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.domain.RideOffer
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.utils.getTransportTypeColor
import com.dormeria.feature.ride.creation.utils.getTransportTypeIcon
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.tracking.event.RideOffers
import com.dormeria.textref.TextRef
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.formatters.time.TimeRangeFormatter
import de.halfbit.knot.Effect
import io.reactivex.Observable
import java.time.ZoneId

/**
 * Summed hop seconds are divided by this using integer division, so 150 seconds show as 2 minutes
 * and 59 seconds as 0.
 */
private const val SECONDS_IN_MINUTE = 60

/** The offers step: the solutions the server offers for the ride, picking one, or cancelling the ride. */
internal interface RideOfferDelegate {
    val progressBarVisible: Observable<Boolean>
    val progressBarText: Observable<TextRef>
    val progressBarCancelVisible: Observable<Boolean>
    val showPublicTransportOnlyInfo: Observable<Boolean>
    val publicTransportOnlyInfoText: Observable<TextRef>
    val rideOffers: Observable<List<RideOffer>>
    val isInfoIconVisible: Observable<Boolean>
    val connectionsNumberText: Observable<TextRef>
    val connectionSubtitleText: Observable<TextRef>

    fun onOfferClicked(solutionId: String)
    fun onCancelClicked()
}

/**
 * Null unless the state is Ready and its step is any kind of Offers step.
 */
internal fun State.offerStepOrNull(): Step.Offers? =
    (this as? State.Ready)?.step as? Step.Offers

/**
 * Narrower than offerStepOrNull: null unless the step is exactly the OfferList variant.
 */
internal fun State.offerListStepOrNull(): Step.Offers.OfferList? =
    (this as? State.Ready)?.step as? Step.Offers.OfferList

@Suppress("LongParameterList")
internal fun ApiOfferedSolution.toRideOffer(
    formatMoney: FormatMoneyAction,
    timeFormatter: TimeFormatter,
    timeRangeFormatter: TimeRangeFormatter,
    userTimeZone: ZoneId,
): RideOffer {
    // Walking and unsupported hops are removed from the displayed chain, so WALK, DRT, WALK,
    // PUBLIC_TRANSPORT yields two display hops.
    val displayHops = hops.map { it.toDisplayHop() }.filter {
        val mode: ApiOfferedSolution.Hop.TransportMode = it.transportMode

        (mode != ApiOfferedSolution.Hop.TransportMode.WALK &&
            mode != ApiOfferedSolution.Hop.TransportMode.UNSUPPORTED)
    }
    // Counts changes between displayed hops: two hops give 1 and one hop gives 0. An empty list
    // gives -1, which the check below turns into empty text.
    val numberOfTransfers = displayHops.size - 1

    // The start time comes from the first raw hop, which may be a walk, not from the first
    // displayed hop.
    return RideOffer(
        id = id,
        startTimeText = TextRef.string(
            formatTime(
                times = hops.firstOrNull()?.from?.displayTimesObject,
                formatter = timeFormatter,
                rangeFormatter = timeRangeFormatter,
                userTimeZone = userTimeZone,
            ).toString(),
        ),
        fareText = fare?.toFareText(formatMoney) ?: TextRef.EMPTY,
        changeNumText = if (numberOfTransfers > 0) {
            // The count is passed twice, once to choose the plural form and once as the format
            // argument.
            TextRef.pluralsRes(
                R.plurals.ride_creation_changes_number,
                numberOfTransfers,
                numberOfTransfers,
            )
        } else {
            TextRef.EMPTY
        },
        durationText = TextRef.stringRes(
            R.string.ride_creation_connection_duration,
            hops.sumOf { it.duration } / SECONDS_IN_MINUTE,
        ),
        walkDurationText = TextRef.stringRes(
            R.string.ride_creation_connection_duration,
            hops.filter { it.transportMode == ApiOfferedSolution.Hop.TransportMode.WALK }
                .sumOf { it.duration } / SECONDS_IN_MINUTE,
        ),
        hops = displayHops,
        trackEvent = if (hops.isDRTAndPublicTransport()) {
            // The mixed case is checked first because such a solution would also pass the
            // single-mode checks below.
            RideOffers.SelectDRTandPTCtaTap
        } else if (hops.isDRT()) {
            RideOffers.SelectDRTCtaTap
        } else if (hops.isPublicTransport()) {
            RideOffers.SelectPTCtaTap
        } else {
            // A solution with neither DRT nor public transport hops, such as one that only walks,
            // gets no tracking event.
            null
        },
    )
}

private fun List<ApiOfferedSolution.Hop>.isDRT() = any { it.transportMode == ApiOfferedSolution.Hop.TransportMode.DRT }

private fun List<ApiOfferedSolution.Hop>.isPublicTransport() =
    any { it.transportMode == ApiOfferedSolution.Hop.TransportMode.PUBLIC_TRANSPORT }

fun List<ApiOfferedSolution.Hop>.isDRTAndPublicTransport() = isDRT() && isPublicTransport()

/**
 * The name prefers the vehicle nickname, falls back to the details name, and stays null if both
 * are absent.
 */
private fun ApiOfferedSolution.Hop.toDisplayHop() = RideOffer.Hop(
    transportMode = transportMode,
    duration = duration,
    transportName = vehicle?.nickname ?: details?.name,
    transportTypeIcon = getTransportTypeIcon(),
    transportTypeColor = getTransportTypeColor(),
)

private fun formatTime(
    times: DisplayTimes?,
    formatter: TimeFormatter,
    rangeFormatter: TimeRangeFormatter,
    userTimeZone: ZoneId,
): CharSequence {
    // Null times, or any DisplayTimes subtype other than Single or Range, produce an empty string.
    return when (times) {
        is DisplayTimes.Single -> {
            formatter.format(times.time, userTimeZone, TimeFormatter.Style.TIME)
        }

        is DisplayTimes.Range -> {
            rangeFormatter.format(times.range, userTimeZone)
        }

        else -> ""
    }
}

/**
 * When a final price exists, both its amount and its currency are used; otherwise the booking
 * price is used. The estimated flag depends only on the booking price type being ESTIMATE.
 */
private fun ApiFare.toFareText(formatMoneyAction: FormatMoneyAction) = formatMoneyAction(
    Money(
        (finalPrice ?: bookingPrice).amount,
        finalPrice?.currency ?: bookingPrice.currency,
    ),
    estimated = bookingPriceType == ApiFare.BookingPriceType.ESTIMATE,
)

fun ApiOfferedSolution.hasHopWithDrt() = hops.any { hop -> hop.transportMode == ApiOfferedSolution.Hop.TransportMode.DRT }

/**
 * False for an empty list; true as soon as one solution holds a DRT hop.
 */
fun List<ApiOfferedSolution>.hasHopWithDrt(): Boolean = any { solution -> solution.hasHopWithDrt() }

internal fun State.whenReadyAndOffersStep(
    block: (State.Ready, step: Step.Offers) -> Effect<State, Action>,
): Effect<State, Action> {
    return if (this is State.Ready && step is Step.Offers) {
        block(this, step)
    } else {
        // Non-matching states pass through unchanged with a null action, so callers can send every
        // event here safely.
        Effect.WithAction(this, null)
    }
}
