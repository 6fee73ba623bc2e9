/*
 * Loads the rating criteria for a ride by fetching the ride, then all products, and turning the
 * criteria of the ride's product into rating bars. Each ride failure maps to its own error result.
 * A missing product, a missing criteria list, a failed product load or any thrown exception ends
 * in the generic error. Coroutine cancellation is rethrown rather than reported.
 */
package com.dormeria.ui.screens.ride.rating

import com.dormeria.R
import com.dormeria.domain.ride.actions.GetRideAction
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.product.GetAllProductsAction
import com.dormeria.textref.TextRef

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.rx2.await

class DefaultGetRatingCriteriaAction @Inject constructor(
    private val getRideAction: GetRideAction,
    private val getAllProductsAction: GetAllProductsAction,
) : GetRatingCriteriaAction {

    override suspend fun invoke(rideId: String): GetRatingCriteriaAction.Result {
        return try {
            when (val rideResult = getRideAction(rideId)) {
                is GetRideAction.Result.Success -> {
                    // await suspends on the Rx Single; a non-success result leaves products null,
                    // which falls through to the generic error below.
                    val getAllProductsResult = getAllProductsAction().await()
                    val products = (getAllProductsResult as? GetAllProductsAction.Result.Success)?.products
                    val product = products?.find { it.id == rideResult.ride.productId }
                    // Criteria that toRatingCriteria maps to null are dropped, and each remaining
                    // one becomes a bar built with 0 and true. An empty list is still Success;
                    // only a null product or null criteria list gives the error.
                    return product?.rideRatingCriteria
                        ?.mapNotNull { it.toRatingCriteria() }
                        ?.map { ratingCriteria ->
                            RatingBarData(ratingCriteria, 0, true)
                        }
                        ?.let { GetRatingCriteriaAction.Result.Success(it) }
                        ?: GetRatingCriteriaAction.Result.Error(TextRef.stringRes(R.string.common_error_generic))
                }
                is GetRideAction.Result.UnknownError -> {
                    GetRatingCriteriaAction.Result.Error(rideResult.message)
                }
                GetRideAction.Result.ConnectivityError -> {
                    GetRatingCriteriaAction.Result.Error(TextRef.stringRes(R.string.common_no_connection))
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The error result is returned whether or not logging is enabled.
            if (Logger.isLoggable(Severity.ERROR)) {
                Logger.logError(this, "error on getting rating criteria", e)
            }
            return GetRatingCriteriaAction.Result.Error(TextRef.stringRes(R.string.common_error_generic))
        }
    }
}
