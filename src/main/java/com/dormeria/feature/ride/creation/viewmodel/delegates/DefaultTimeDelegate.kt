/*
 * Handles the time step through the shared knot. Now confirms a departure at the current instant,
 * and Later swaps in a prebooking step whose picker window comes from the product. A picked time
 * is checked against that window and is either confirmed or rejected with a snackbar. Every
 * reducer needs a Ready state with the matching step type and otherwise returns the state
 * unchanged.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.api.models.ApiProduct
import com.dormeria.domain.ride.models.BookingTime
import com.dormeria.domain.ride.models.Lounge
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.actions.TIME_PICKER_STEP
import com.dormeria.feature.ride.creation.actions.calculatePrebookingEndOffset
import com.dormeria.feature.ride.creation.actions.calculatePrebookingStartOffset
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.domain.Step
import com.dormeria.feature.ride.creation.domain.TimePickerConfig
import com.dormeria.feature.ride.creation.utils.TimeError
import com.dormeria.feature.ride.creation.utils.checkTime
import com.dormeria.feature.ride.creation.utils.confirmed
import com.dormeria.feature.ride.creation.utils.toPrebookingTime
import com.dormeria.feature.ride.creation.viewmodel.Action
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.textref.TextRef
import com.dormeria.utils.datetime.TimeProvider
import de.halfbit.knot.CompositeKnot
import io.reactivex.Observable
import java.time.Instant
import javax.inject.Inject
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

/** The time step: a ride now, or one booked ahead within the product's window. */
internal interface TimeDelegate {
    /** The product lets rides be booked ahead. */
    val laterVisible: Observable<Boolean>

    /** While a time ahead is being picked: the window it may lie in. */
    val timePickerConfig: Observable<Optional<TimePickerConfig>>

    fun onNowClicked()
    fun onLaterClicked()
    fun onTimePicked(time: Instant, lounge: Lounge)
}

@RideCreationScope
internal class DefaultTimeDelegate @Inject constructor(
    private val knot: CompositeKnot<State>,
    private val timeProvider: TimeProvider,
    private val snackbars: EventQueue<TextRef>,
) : TimeDelegate, PrimeRegistrar<State> {

    private sealed class Change {
        object Now : Change()
        object Later : Change()
        /**
         * Picked keeps the lounge the picker reported together with the instant.
         */
        data class Picked(val time: Instant, val lounge: Lounge) : Change()
    }

    private data class ShowTimeError(val error: TimeError) : Action

    /**
     * Uses the same test as the Later reducer, so the button is shown exactly when a tap on it has
     * an effect.
     */
    override val laterVisible: Observable<Boolean> = knot.state
        .map { it is State.Ready && it.product.rideOptions.preBookingThreshold != null }
        .distinctUntilChanged()

    /**
     * Present only in the prebooking step, so the picker's config disappears once the step moves
     * on.
     */
    override val timePickerConfig: Observable<Optional<TimePickerConfig>> = knot.state
        .map { ((it as? State.Ready)?.step as? Step.PrebookingTime)?.timePickerConfig.toOptional() }
        .distinctUntilChanged()

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            changes {
                reduce<Change.Now> {
                    val step = (this as? State.Ready)?.step as? Step.Time ?: return@reduce only
                    // The instant is read from timeProvider when the change is reduced.
                    copy(step = step.copy(bookingTime = BookingTime.Fixed(timeProvider.now(), Lounge.Departure).confirmed())).only
                }
                reduce<Change.Later> {
                    val step = (this as? State.Ready)?.step as? Step.Time ?: return@reduce only
                    // Repeats the threshold check inside the reducer, so a Later change for a
                    // product without a prebooking threshold leaves the state as it is.
                    if (product.rideOptions.preBookingThreshold == null) return@reduce only
                    copy(step = step.toPrebookingTime(product.timePickerConfig())).only
                }
                reduce<Change.Picked> { change ->
                    val step = (this as? State.Ready)?.step as? Step.PrebookingTime ?: return@reduce only
                    // The picked instant is checked in the picker's timezone against its window,
                    // and value is null when the time is acceptable.
                    val error = change.time.atZone(step.timePickerConfig.timezone).checkTime(step.timePickerConfig, timeProvider).value
                    if (error != null) {
                        // A rejected time keeps the step unchanged and only emits the error, so
                        // the user can pick again.
                        this + ShowTimeError(error)
                    } else {
                        copy(step = step.copy(bookingTime = BookingTime.Fixed(change.time, change.lounge).confirmed())).only
                    }
                }
            }
            actions {
                watch<ShowTimeError> { snackbars.enqueue(TextRef.stringRes(it.error.message)) }
            }
        }
    }

    override fun onNowClicked() = knot.change.accept(Change.Now)

    override fun onLaterClicked() = knot.change.accept(Change.Later)

    override fun onTimePicked(time: Instant, lounge: Lounge) = knot.change.accept(Change.Picked(time, lounge))

    /** The earliest time the product allows ahead is offered first. */
    private fun ApiProduct.timePickerConfig(): TimePickerConfig {
        // start is used twice: as the window's start offset, and for the first suggestion at now
        // plus start. For an offset of two hours, the picker opens two hours from now.
        val start = calculatePrebookingStartOffset(this)
        return TimePickerConfig(
            isAdhocBookingEnabled = false,
            prebookingOffsetStart = start,
            prebookingOffsetEnd = calculatePrebookingEndOffset(this),
            timezone = timezone,
            step = TIME_PICKER_STEP,
            initialBookingTime = BookingTime.Fixed(timeProvider.now() + start, Lounge.Departure),
        )
    }

    /**
     * Maps each TimeError to its string resource. The when is exhaustive, so a new TimeError value
     * must get a string here.
     */
    private val TimeError.message: Int
        get() = when (this) {
            TimeError.IN_PAST -> R.string.ride_creation_time_in_past
            TimeError.TOO_EARLY -> R.string.ride_creation_time_too_early
            TimeError.TOO_LATE -> R.string.ride_creation_time_too_late
        }
}
