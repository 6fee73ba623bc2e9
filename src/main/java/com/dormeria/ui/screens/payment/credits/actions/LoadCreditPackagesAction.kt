/*
 * Loads the service-credit packages as a Single of Result: Success carries the package list, and
 * Failure carries no detail.
 */
package com.dormeria.ui.screens.payment.credits.actions

import com.dormeria.api.models.ApiCreditPackage
import io.reactivex.Single

/** The service-credit packages the provider sells. */
interface LoadCreditPackagesAction {

    operator fun invoke(): Single<Result>

    sealed class Result {
        data class Success(val packages: List<ApiCreditPackage>) : Result()
        data object Failure : Result()
    }
}
