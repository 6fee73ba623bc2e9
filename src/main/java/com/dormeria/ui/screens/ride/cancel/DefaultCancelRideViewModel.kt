/*
 * Presents the ride cancellation screen by turning the states of a knot into observable UI values.
 * The constructor's actions go into createKnot, its error callback feeds errorSubject, and an init
 * subscription sends a FetchInitialData change whenever the state is Initial. Each UI property is
 * mapped from knot.state, most with distinctUntilChanged so that views only see real changes. The
 * public methods push user intents back into the knot as changes.
 */
package com.dormeria.ui.screens.ride.cancel

import com.dormeria.R
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.models.Money
import com.dormeria.textref.TextRef
import com.dormeria.textref.TextRef.CREATOR.stringRes
import com.dormeria.ui.screens.ride.cancel.actions.CancelRideAction
import com.dormeria.ui.screens.ride.cancel.actions.GetInitialCancelRideDataAction
import com.dormeria.ui.screens.ride.cancel.model.CancellationToken
import com.dormeria.utils.extensions.mapNotNull
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

class DefaultCancelRideViewModel @Inject constructor(
    rideId: String,
    getInitialCancelRideDataAction: GetInitialCancelRideDataAction,
    cancelRideAction: CancelRideAction,
    private val formatMoneyAction: FormatMoneyAction
) : CancelRideViewModel() {

    /**
     * Holds errors reported through the knot's callback and is exposed as error. Because it is a
     * PublishSubject, a subscriber only receives errors raised after it subscribes.
     */
    private val errorSubject = PublishSubject.create<TextRef>()

    /**
     * The trailing lambda forwards each TextRef it receives onto errorSubject.
     */
    private val knot = createKnot(
        getInitialCancelRideDataAction,
        cancelRideAction
    ) {
        errorSubject.onNext(it)
    }

    init {
        // Added to disposables so the knot is released together with this view model's other
        // subscriptions.
        disposables += knot

        // Whenever the knot is back in its initial state, load the data for this ride
        disposables += knot.state
            .ofType<State.Initial>()
            .map { Change.FetchInitialData(rideId = rideId) }
            .subscribe(knot.change)
    }

    /**
     * Progress shows in any state that is neither HasToken nor NoToken, for example Initial while
     * the data is still loading.
     */
    override val progressVisible: Observable<Boolean> =
        knot.state.map { isProgressVisible(it) }.distinctUntilChanged()

    override val infoMessageText: Observable<Optional<TextRef>> =
        knot.state.map { toInfoMessage(it) }.distinctUntilChanged()

    override val cancelButtonEnabled: Observable<Boolean> =
        knot.state.map { isCancelButtonEnabled(it) }.distinctUntilChanged()

    override val cancelButtonText: Observable<TextRef> =
        knot.state.map { toCancelButtonText(it) }.distinctUntilChanged()

    override val retryDialogText: Observable<Optional<TextRef>> =
        knot.state.map { toRetryDialogText(it) }.distinctUntilChanged()

    /**
     * States other than HasToken are filtered out, so the last reason list stays in place while
     * those other states pass through.
     */
    override val cancellationReasons: Observable<List<String>> =
        knot.state
            .ofType<State.HasToken>()
            .map { it.cancellationReasons.map { reason -> reason.title } }
            .distinctUntilChanged()

    override val error: PublishSubject<TextRef> = errorSubject

    /**
     * There is no distinctUntilChanged here, so every HasToken state whose cancellation is Success
     * emits Unit again.
     */
    override val completed: Observable<Unit> = knot
        .state
        .filter { it is State.HasToken && it.cancellation == Cancellation.Success }
        .map { Unit }

    /**
     * Only Voucher tokens emit: a zero fee gives false and a non-zero fee gives true. Every other
     * state maps to null and is dropped, so subscribers keep the last value.
     */
    override val hasFee: Observable<Boolean> = knot.state
        .mapNotNull {
            when {
                it is State.HasToken && it.token is CancellationToken.Voucher && !it.token.fee.isZero() -> true
                it is State.HasToken && it.token is CancellationToken.Voucher && it.token.fee.isZero() -> false
                else -> null
            }
        }
        .distinctUntilChanged()

    override fun cancellationReasonSelected(position: Int) {
        knot.change.accept(Change.CancellationReasonSelected(position))
    }

    override fun cancelRide() {
        knot.change.accept(Change.CancelRide)
    }

    override fun refreshData() {
        knot.change.accept(Change.RefreshData)
    }

    private fun toInfoMessage(state: State) =
        when (state) {
            is State.HasToken -> when (val cancellationToken = state.token) {
                is CancellationToken.NotNeeded -> stringRes(R.string.ride_cancel_ongoing_description)
                is CancellationToken.Voucher -> {
                    // A zero voucher fee shows the same description as NotNeeded; otherwise the
                    // formatted fee is passed into the fee text. States without a token give
                    // Absent.
                    if (cancellationToken.fee.isZero()) {
                        stringRes(R.string.ride_cancel_ongoing_description)
                    } else {
                        stringRes(
                            R.string.ride_cancel_ongoing_description_fee,
                            format(cancellationToken.fee)
                        )
                    }
                }
            }.toOptional()
            else -> Absent
        }

    private fun format(fee: Money) = formatMoneyAction(fee)

    private fun isProgressVisible(state: State) =
        state !is State.HasToken && state !is State.NoToken

    private fun isCancelButtonEnabled(state: State) =
        state is State.HasToken && state.cancellation != Cancellation.Processing

    /**
     * Branch order matters: Processing is checked first, so the canceling text wins even when the
     * voucher fee is non-zero.
     */
    private fun toCancelButtonText(state: State) = when {
        state is State.HasToken && state.cancellation == Cancellation.Processing -> stringRes(R.string.ride_cancel_ongoing_ride_canceling)
        state is State.HasToken && state.token is CancellationToken.Voucher && !state.token.fee.isZero() -> {
            stringRes(R.string.ride_cancel_ongoing_ride_fee, format(state.token.fee))
        }
        else -> stringRes(R.string.ride_cancel_ongoing_ride)
    }

    /**
     * An InvalidVoucher cancellation and the NoToken state each get their own retry text; all
     * other states give Absent.
     */
    private fun toRetryDialogText(state: State) = when {
        state is State.HasToken && state.cancellation is Cancellation.InvalidVoucher -> stringRes(R.string.ride_cancel_ongoing_conditions_changed)
        state is State.NoToken -> stringRes(R.string.ride_cancel_ongoing_conditions_failed)
        else -> null
    }.toOptional()
}
