/*
 * Turns the shared knot state into streams for the offers screen and sends user clicks back into
 * the knot as changes. Each stream maps State through offerStepOrNull or offerListStepOrNull to a
 * UI value, and distinctUntilChanged drops repeats. registerPrime installs the reducers for the
 * three Change types and the action mapping. An offer click runs ShowSelectedOffer, then
 * Action.ShowSelectedOffer, then OfferShown, which moves the state into the booking step. A cancel
 * click is handed to CancelClickedReducer.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.OfferStatus
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.textref.TextRef
import com.dormeria.ui.formatters.address.AddressFormatter
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.formatters.time.TimeRangeFormatter
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import javax.inject.Inject

@RideCreationScope
internal class DefaultRideOfferDelegate @Inject constructor(
    private val knot: CompositeKnot<State>,
    private val addressFormatter: AddressFormatter,
    private val formatMoneyAction: FormatMoneyAction,
    private val timeFormatter: TimeFormatter,
    private val timeRangeFormatter: TimeRangeFormatter,
) : RideOfferDelegate, PrimeRegistrar<State> {

    /**
     * The spinner shows when there is no offers step at all and while loading or cancelling. On an
     * offer list it shows only while the booking status is still Searching.
     */
    override val progressBarVisible = knot.state
        .map { state: State ->
            when (val offerStep = state.offerStepOrNull()) {
                null, is Step.Offers.Cancelling, is Step.Offers.Loading -> true
                is Step.Offers.OfferList -> offerStep.rideData.offerStatus == OfferStatus.Booking.Searching
            }
        }
        .distinctUntilChanged()

    /**
     * The text follows the spinner's cases. The searching text is used for Loading and for a
     * Searching offer list, the cancel text for Cancelling, and empty text otherwise.
     */
    override val progressBarText = knot.state
        .map { state: State ->
            when (val offerStep = state.offerStepOrNull()) {
                null -> TextRef.EMPTY
                is Step.Offers.Loading -> TextRef.stringRes(R.string.ride_finding_suitable_vehicle)
                is Step.Offers.Cancelling -> TextRef.stringRes(R.string.ride_cancel_ongoing_ride_canceling)
                is Step.Offers.OfferList ->
                    if (offerStep.rideData.offerStatus == OfferStatus.Booking.Searching) {
                        TextRef.stringRes(R.string.ride_finding_suitable_vehicle)
                    } else {
                        TextRef.EMPTY
                    }
            }
        }
        .distinctUntilChanged()

    /**
     * The cancel button under the spinner is hidden outside offers and while a cancel is already
     * running. It is shown during Loading or a Searching offer list.
     */
    override val progressBarCancelVisible = knot.state
        .map { state: State ->
            when (val offerStep = state.offerStepOrNull()) {
                null -> false
                is Step.Offers.Cancelling -> false
                is Step.Offers.Loading -> true
                is Step.Offers.OfferList -> offerStep.rideData.offerStatus == OfferStatus.Booking.Searching
            }
        }
        .distinctUntilChanged()

    /**
     * This is true only when an offer list exists and its solutions contain no DRT hop. Without an
     * offer list or solutions it is false.
     */
    override val showPublicTransportOnlyInfo = knot.state
        .map { state: State ->
            state.offerListStepOrNull()
                ?.rideData
                ?.offeredSolutions
                ?.hasHopWithDrt()
                ?.not()
                ?: false
        }
        .distinctUntilChanged()

    /**
     * The order of checks matters. Missing solutions or any DRT hop give empty text before the
     * ParallelFilter cancellation status is looked at; any other status gets the generic
     * public-transport text.
     */
    override val publicTransportOnlyInfoText = knot.state
        .map { state: State ->
            val offerStep = state.offerListStepOrNull()
            val offeredSolutions = offerStep?.rideData?.offeredSolutions
            when {
                offeredSolutions == null -> TextRef.EMPTY
                offeredSolutions.hasHopWithDrt() -> TextRef.EMPTY
                offerStep?.rideData?.offerStatus is OfferStatus.Cancelled.ParallelFilter -> {
                    TextRef.stringRes(R.string.ride_creation_offers_public_transport_only_info_text_parallel_ride)
                }
                else -> TextRef.stringRes(R.string.ride_creation_offers_public_transport_only_info_text)
            }
        }
        .distinctUntilChanged()

    override val rideOffers = knot.state
        .map { state: State ->
            state.offerListStepOrNull()
                ?.rideData
                ?.offeredSolutions
                ?.map {
                    // Each solution is formatted with the product timezone taken from the Ready
                    // state. With no offer list the stream emits an empty list.
                    it.toRideOffer(
                        formatMoneyAction,
                        timeFormatter,
                        timeRangeFormatter,
                        (state as State.Ready).product.timezone
                    )
                }
                ?: emptyList()
        }
        .distinctUntilChanged()

    /**
     * The info icon appears only when an offer list exists but holds zero solutions.
     */
    override val isInfoIconVisible = knot.state
        .map { state: State ->
            state.offerListStepOrNull()
                ?.rideData
                ?.offeredSolutions
                ?.isEmpty()
                ?: false
        }
        .distinctUntilChanged()

    override val connectionsNumberText = knot.state
        .map { state: State ->
            val connectionCount = state.offerListStepOrNull()
                ?.rideData
                ?.offeredSolutions
                ?.size
            // For example, 3 solutions pass 3 both as the plural quantity and as the format
            // argument. 0 gives the no-connections title, and a missing offer list gives empty
            // text.
            when {
                connectionCount == null -> TextRef.EMPTY
                connectionCount == 0 ->
                    TextRef.stringRes(R.string.ride_creation_no_connections_title)
                connectionCount > 0 ->
                    TextRef.pluralsRes(R.plurals.ride_creation_connections_number, connectionCount, connectionCount)
                else -> TextRef.stringRes(R.string.ride_creation_no_connections_title)
            }
        }
        .distinctUntilChanged()

    override val connectionSubtitleText: Observable<TextRef> = knot.state
        .map { state: State ->
            val rideData = state.offerListStepOrNull()?.rideData ?: return@map TextRef.EMPTY

            // Origin and destination are formatted separately and inserted into the
            // origin-to-destination string. Without an offer list the text is empty.
            val from = addressFormatter.format(rideData.origin)
            val to = addressFormatter.format(rideData.destination)

            TextRef.stringRes(R.string.ride_creation_connection_origin_to_dest, from, to)
        }
        .distinctUntilChanged()

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                // The state is left unchanged and only an action is emitted, which the actions
                // block below maps back into OfferShown.
                reduce<Change.ShowSelectedOffer> { change ->
                    this + Action.ShowSelectedOffer(change.solutionId)
                }
                // The builder is passed in so the separate reducer class can use its Effect
                // operators.
                reduce<Change.CancelClicked>(CancelClickedReducer(this))
                // The picked offer is booked in the booking step, which starts from the offers' ride data.
                reduce<Change.OfferShown> { change ->
                    val offerList = offerListStepOrNull() ?: return@reduce only
                    (this as State.Ready).copy(
                        step = Step.Booking(
                            offerList.optionsData, offerList.mapViewport, offerList.rideId, change.solutionId,
                            Step.Booking.ActiveBookingData(offerList.rideData), supportsMultipleBookingSolutions = true,
                        ),
                    ).only
                }
            }
            actions {
                // Each action becomes an OfferShown change carrying the same solution id, which
                // closes the click-to-booking loop.
                perform<Action.ShowSelectedOffer> { map { Change.OfferShown(it.solutionId) } }
            }
        }
    }

    /**
     * Clicks only enqueue changes. The reducers registered in registerPrime decide what they do.
     */
    override fun onOfferClicked(solutionId: String) {
        knot.change.accept(Change.ShowSelectedOffer(solutionId))
    }

    override fun onCancelClicked() {
        knot.change.accept(Change.CancelClicked)
    }

    /**
     * ShowSelectedOffer and CancelClicked come from user clicks, while OfferShown is produced only
     * by the action mapping.
     */
    sealed class Change {
        data class ShowSelectedOffer(val solutionId: String) : Change()
        object CancelClicked : Change()
        data class OfferShown(val solutionId: String) : Change()
    }
}
