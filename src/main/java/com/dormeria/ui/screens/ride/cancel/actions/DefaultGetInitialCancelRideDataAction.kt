/*
 * Gathers the data needed to start cancelling a ride. The product list is loaded first. The
 * ride-specific work then runs under Retryable.retryOnConflict, using retry, fallback and action
 * objects. Each object gets this instance and the ride id, and the action also gets the loaded
 * products. The internal members below are visible to those objects within the module.
 */
package com.dormeria.ui.screens.ride.cancel.actions

import com.dormeria.api.models.ApiCancellationVoucher
import com.dormeria.api.models.ApiCancellationVoucherRequest
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Retryable
import com.dormeria.api.service.mapResultOrError
import com.dormeria.lib.product.GetAllProductsAction
import com.dormeria.ui.screens.ride.cancel.model.CancellationReason

import io.reactivex.Single

import javax.inject.Inject

class DefaultGetInitialCancelRideDataAction @Inject constructor(
    internal val iokiService: IokiService,
    private val getAllProductsAction: GetAllProductsAction,
) : GetInitialCancelRideDataAction {

    override fun invoke(rideId: String): Single<GetInitialCancelRideDataAction.CancelRideData> {
        // The explicit type argument keeps both when branches typed as List<ApiProduct>.
        return getAllProductsAction().map<List<ApiProduct>> { result ->
            when (result) {
                is GetAllProductsAction.Result.Success -> result.products
                // A failed product load is not an error here; it yields an empty list, so
                // cancellationReasons then finds no product and returns no reasons.
                GetAllProductsAction.Result.Error -> emptyList()
            }
        }
            .flatMap { result ->
                Retryable.retryOnConflict(
                    retry = CancelRideDataRetry(this, rideId),
                    fallback = CancelRideDataFallback(this, rideId),
                    action = CancelRideDataAction(this, rideId, result),
                )
            }
    }

    /**
     * Finds the ride's product by id. If none matches, the flag is not true, or the statement list
     * is null, the result is empty. Otherwise each cancellation statement becomes a reason with
     * the same id and title. For example, a matching product with the flag set and two statements
     * gives two reasons.
     */
    internal fun ApiRideResponse.cancellationReasons(
        products: List<ApiProduct>,
    ): List<CancellationReason> =
        products.find { it.id == productId }
            .takeIf { it?.supportsPassengerCancellationReason ?: false }
            ?.cancellationStatements
            .orEmpty().map { statement ->
                CancellationReason(
                    id = statement.id,
                    title = statement.title,
                )
            }

    internal fun getCancellationVoucher(
        rideId: String,
        cancellationVoucherRequest: ApiCancellationVoucherRequest,
    ): Single<ApiCancellationVoucher> {
        // mapResultOrError with CancellationVoucherResultMapper turns the service result into a
        // voucher or an error Single.
        return iokiService.getCancellationVoucher(rideId, cancellationVoucherRequest)
            .mapResultOrError(resultMapper = CancellationVoucherResultMapper)
    }
}
