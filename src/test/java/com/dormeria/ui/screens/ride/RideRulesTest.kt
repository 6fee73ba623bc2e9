/*
 * Checks ride rules that need no server: the cancel screen's view model fed from a queue of
 * prepared loads, when a station's schedule shows, and how a vehicle is named. Observables are
 * read through latest(). It subscribes, runs whatever is queued on the main looper and takes the
 * last value emitted.
 */
package com.dormeria.ui.screens.ride

import android.os.Looper
import com.dormeria.R
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.models.ApiVehicle
import com.dormeria.domain.payment.actions.DefaultFormatMoneyAction
import com.dormeria.domain.payment.models.Money
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.ride.cancel.DefaultCancelRideViewModel
import com.dormeria.ui.screens.ride.cancel.actions.CancelRideAction
import com.dormeria.ui.screens.ride.cancel.actions.GetInitialCancelRideDataAction
import com.dormeria.ui.screens.ride.cancel.actions.GetInitialCancelRideDataAction.CancelRideData
import com.dormeria.ui.screens.ride.cancel.model.CancellationReason
import com.dormeria.ui.screens.ride.cancel.model.CancellationToken
import com.dormeria.ui.screens.ride.status.delegates.isPublicTransportScheduleVisible
import com.dormeria.ui.screens.ride.vehicle.DefaultVehicleDetailsViewModel
import com.dormeria.ui.screens.ride.vehicle.VehicleNameMapper
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Present
import se.gustavkarlsson.koptional.toOptional

@RunWith(RobolectricTestRunner::class)
class RideRulesTest {

    /** The cancel screen's view model, whose loads of what cancelling takes give [loads] in turn. */
    private fun cancelViewModel(vararg loads: Single<CancelRideData>): DefaultCancelRideViewModel {
        // Each load takes the next Single in order, so a test must supply one for the first load
        // plus one for each refreshData. A load on an empty queue throws NoSuchElementException.
        val queue = ArrayDeque(loads.toList())
        return DefaultCancelRideViewModel(
            "ride-1",
            object : GetInitialCancelRideDataAction {
                override fun invoke(rideId: String) = queue.removeFirst()
            },
            object : CancelRideAction {
                // Cancelling never answers, so these tests only see the screen's state before any
                // cancellation result.
                override fun invoke(rideId: String, token: CancellationToken, reason: CancellationReason?) = Single.never<ApiRideResponse>()
            },
            DefaultFormatMoneyAction(),
        )
    }

    private fun <T : Any> Observable<T>.latest(): T {
        val observer = test()
        // Idling the main looper delivers values posted to it; without this, values observed on
        // the main thread would not have arrived when they are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Throws NoSuchElementException if nothing was emitted, which fails the test.
        return observer.values().last()
    }

    private fun voucher(cents: Int) = CancelRideData(CancellationToken.Voucher("voucher-1", Money(cents, "EUR")), emptyList())

    @Test
    fun aVoucherWithoutFeeReadsAsFreeOfCharge() {
        // A fee of 0 cents gives the no-fee description, the plain cancel label and hasFee false.
        val viewModel = cancelViewModel(Single.just(voucher(0)))

        assertEquals(TextRef.stringRes(R.string.ride_cancel_ongoing_description).toOptional(), viewModel.infoMessageText.latest())
        assertEquals(TextRef.stringRes(R.string.ride_cancel_ongoing_ride), viewModel.cancelButtonText.latest())
        assertEquals(false, viewModel.hasFee.latest())
    }

    @Test
    fun conditionsThatCouldNotBeLoadedAreLoadedAgainOnRetry() {
        // The first load fails and the second, taken by refreshData, carries a 150-cent voucher,
        // which the description shows as €1.50.
        val viewModel = cancelViewModel(Single.error(IOException("offline")), Single.just(voucher(150)))
        assertEquals(TextRef.stringRes(R.string.ride_cancel_ongoing_conditions_failed).toOptional(), viewModel.retryDialogText.latest())
        // While the conditions are unknown the cancel button stays disabled.
        assertEquals(false, viewModel.cancelButtonEnabled.latest())

        viewModel.refreshData()

        assertEquals(Absent, viewModel.retryDialogText.latest())
        assertEquals(
            TextRef.stringRes(R.string.ride_cancel_ongoing_description_fee, TextRef.string("€1.50")).toOptional(),
            viewModel.infoMessageText.latest(),
        )
    }

    @Test
    fun aStationsScheduleShowsWhileItsTimeIsAtMostTwoHoursPast() {
        val now = Instant.now()
        val url = "https://dormeria.invalid/schedules/station-1"

        // A third argument exactly two hours before the second still shows the schedule, but one
        // 121 minutes before does not. One an hour after does, and a null URL hides it even at the
        // same time.
        assertEquals(
            listOf(true, true, false, false),
            listOf(
                isPublicTransportScheduleVisible(url, now, now.plus(Duration.ofHours(1))),
                isPublicTransportScheduleVisible(url, now, now.minus(Duration.ofHours(2))),
                isPublicTransportScheduleVisible(url, now, now.minus(Duration.ofMinutes(121))),
                isPublicTransportScheduleVisible(null, now, now),
            ),
        )
    }

    @Test
    fun aVehicleIsNamedByWhatIsKnownOfItsMakeAndModel() {
        fun name(manufacturer: String?, model: String?) = VehicleNameMapper().apply(
            DefaultVehicleDetailsViewModel.State(
                ApiRideResponse("ride-1", 1, "product-1", "booked", ApiLocation(0.0, 0.0), ApiLocation(0.0, 0.0), vehicle = ApiVehicle("Shuttle 1", 8, manufacturer = manufacturer, model = model)),
                callRequested = false,
            )
        )

        // Make and model are joined with a space, and a model alone stands by itself. With
        // neither, the name is Absent; the nickname is not used in its place.
        assertEquals(listOf(Present("Volkswagen ID. Buzz"), Present("ID. Buzz"), Absent), listOf(name("Volkswagen", "ID. Buzz"), name(null, "ID. Buzz"), name(null, null)))
    }
}
