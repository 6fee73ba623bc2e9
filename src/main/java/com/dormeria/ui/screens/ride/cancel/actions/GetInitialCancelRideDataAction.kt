/*
 * Builds the data the cancel screen starts with, in one of three ways. CancelRideDataAction reads
 * the ride, asks for a cancellation voucher tied to that ride's version, and pairs the voucher's
 * token and fee with the reasons taken from the given products. CancelRideDataRetry loads the
 * product list again and then runs that same step. CancelRideDataFallback only reads the ride and
 * answers with NotNeeded and no reasons. All three reach the service and the voucher call through
 * the DefaultGetInitialCancelRideDataAction they are given, and CancellationVoucherResultMapper
 * logs an API refusal of a voucher without changing the result.
 */
package com.dormeria.ui.screens.ride.cancel.actions

import com.dormeria.api.models.ApiCancellationVoucher
import com.dormeria.api.models.ApiCancellationVoucherRequest
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.service.Result
import com.dormeria.api.service.logApiError
import com.dormeria.api.service.mapResultOrError
import com.dormeria.domain.payment.models.toMoney
import com.dormeria.ui.screens.ride.cancel.model.CancellationReason
import com.dormeria.ui.screens.ride.cancel.model.CancellationToken
import io.reactivex.Single

/** What the cancel screen starts with: the token to cancel with and the reasons to pick from. */
interface GetInitialCancelRideDataAction {

    operator fun invoke(rideId: String): Single<CancelRideData>

    data class CancelRideData(
        val token: CancellationToken,
        val cancellationReasons: List<CancellationReason>,
    )
}

/** A voucher for the ride as it is now, with the reasons of its product. */
internal class CancelRideDataAction(
    private val action: DefaultGetInitialCancelRideDataAction,
    private val rideId: String,
    private val products: List<ApiProduct>,
) : () -> Single<GetInitialCancelRideDataAction.CancelRideData> {
    /**
     * The voucher request carries ride.version exactly as it was just read, so the voucher is
     * bound to that version; a failed ride read or voucher request fails the whole Single and no
     * data is emitted.
     */
    override fun invoke(): Single<GetInitialCancelRideDataAction.CancelRideData> =
        action.iokiService.getRide(rideId).mapResultOrError().flatMap { ride ->
            action.getCancellationVoucher(rideId, ApiCancellationVoucherRequest(ride.version)).map { voucher ->
                GetInitialCancelRideDataAction.CancelRideData(
                    CancellationToken.Voucher(voucher.token, voucher.fee.toMoney()),
                    with(action) { ride.cancellationReasons(products) },
                )
            }
        }
}

/** The ride changed meanwhile: the same once more, with the products loaded again. */
internal class CancelRideDataRetry(
    private val action: DefaultGetInitialCancelRideDataAction,
    private val rideId: String,
) : () -> Single<GetInitialCancelRideDataAction.CancelRideData> {
    /**
     * A failed products load becomes an empty list, so the retry still goes on to the ride and the
     * voucher; only those two calls can fail it.
     */
    override fun invoke(): Single<GetInitialCancelRideDataAction.CancelRideData> =
        action.iokiService.getProducts().mapResultOrError().onErrorReturnItem(emptyList())
            .flatMap { products -> CancelRideDataAction(action, rideId, products)() }
}

/** The ride keeps changing: cancelling goes on without a voucher, and the server says whether that holds. */
internal class CancelRideDataFallback(
    private val action: DefaultGetInitialCancelRideDataAction,
    private val rideId: String,
) : () -> Single<GetInitialCancelRideDataAction.CancelRideData> {
    /**
     * The ride is read only so that a failing read still fails this step; its content is dropped,
     * and the screen gets no reasons to offer.
     */
    override fun invoke(): Single<GetInitialCancelRideDataAction.CancelRideData> =
        action.iokiService.getRide(rideId).mapResultOrError()
            .map { GetInitialCancelRideDataAction.CancelRideData(CancellationToken.NotNeeded, emptyList()) }
}

/** Passes the server's answer on, logging a refused voucher. */
internal object CancellationVoucherResultMapper : (Result<ApiCancellationVoucher>) -> Result<ApiCancellationVoucher> {
    /**
     * The same result is returned in every case; only a Result.Error.Api is logged, while
     * successes and other errors pass through silently.
     */
    override fun invoke(result: Result<ApiCancellationVoucher>): Result<ApiCancellationVoucher> =
        result.also { if (it is Result.Error.Api) logApiError(it) { "Cancellation voucher refused" } }
}
