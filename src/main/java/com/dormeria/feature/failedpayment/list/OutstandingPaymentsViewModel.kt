/*
 * Lists rides whose payment failed and pays one again, built on PurchaseViewModel with service
 * credits allowed. Tapping a ride stores its id and asks for a payment method; purchase then pays
 * that ride, and each finished purchase reloads the list.
 */
package com.dormeria.feature.failedpayment.list

import com.dormeria.R
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.models.toMoney
import com.dormeria.feature.failedpayment.action.GetRidesWithFailedPaymentsAction
import com.dormeria.textref.TextRef
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.ui.screens.payment.PurchaseViewModel
import com.dormeria.utils.datetime.TimeProvider
import io.reactivex.Observable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.rx2.rxSingle
import javax.inject.Inject

/** A ride whose payment failed: when it went and what it costs. */
data class OutstandingRide(val rideId: String, val title: TextRef, val subtitle: TextRef)

/**
 * The rides whose payment failed; the one tapped is paid again with a stored payment method or
 * service credits, and the list is loaded again.
 */
class OutstandingPaymentsViewModel @Inject constructor(
    private val iokiService: IokiService,
    private val getRidesWithFailedPayments: GetRidesWithFailedPaymentsAction,
    private val formatMoney: FormatMoneyAction,
    private val timeFormatter: TimeFormatter,
    private val timeProvider: TimeProvider,
) : PurchaseViewModel(iokiService, formatMoney, withServiceCredits = true) {

    /**
     * The BehaviorSubject keeps the latest list, so a view that subscribes later gets it at once.
     */
    private val rideList = BehaviorSubject.create<List<OutstandingRide>>()
    /**
     * Set by onRideClicked and read by purchase, so a purchase must follow a click.
     */
    private var selectedRideId: String? = null

    val rides: Observable<List<OutstandingRide>> = rideList

    init {
        reload()
        // Reloads after every completed purchase, so the list shows the server's state once the
        // payment is done.
        disposables += actionDone.subscribe { reload() }
    }

    /**
     * A ride's title is its final price, else its booking price, else empty. The subtitle puts the
     * origin date, formatted in the device's time zone, into a string, and uses an empty date when
     * the origin has no time.
     */
    private fun reload() = load(rxSingle { getRidesWithFailedPayments() }) { rides ->
        rideList.onNext(
            rides.map { ride ->
                val price = ride.fare?.let { it.finalPrice ?: it.bookingPrice }
                val date = ride.origin.time?.let { timeFormatter.format(it, timeProvider.getDeviceTimezone(), TimeFormatter.Style.DATE_MEDIUM) }
                OutstandingRide(
                    ride.id,
                    price?.let { formatMoney(it.toMoney()) } ?: TextRef.EMPTY,
                    TextRef.stringRes(R.string.failed_payment_ride, date.orEmpty()),
                )
            }
        )
    }

    fun onRideClicked(rideId: String) {
        selectedRideId = rideId
        askForPaymentMethod()
    }

    override fun purchase(paymentMethod: ApiPaymentMethod) =
        iokiService.payRide(selectedRideId!!, ApiPaymentRequest(paymentMethod)).mapResultOrError()
}
