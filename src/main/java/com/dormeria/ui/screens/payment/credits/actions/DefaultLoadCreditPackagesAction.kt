/*
 * Reads the bootstrap from the repository and wraps its credit packages in a Success result,
 * turning any upstream error into Failure.
 */
package com.dormeria.ui.screens.payment.credits.actions

import com.dormeria.lib.logger.logError
import com.dormeria.plugins.bootstrap.BootstrapRepository
import io.reactivex.Single
import javax.inject.Inject

class DefaultLoadCreditPackagesAction @Inject constructor(
    private val bootstrapRepository: BootstrapRepository
) : LoadCreditPackagesAction {
    /**
     * When credit options or their packages are null, the result is Success with an empty list,
     * not Failure.
     */
    override fun invoke(): Single<LoadCreditPackagesAction.Result> =
        bootstrapRepository.bootstrap
            .map { bootstrap -> bootstrap.provider.creditOptions?.packages ?: emptyList() }
            .map<LoadCreditPackagesAction.Result> { packages -> LoadCreditPackagesAction.Result.Success(packages) }
            .onErrorReturn { error ->
                logError(this, error)
                // The error is logged and replaced, so subscribers receive Failure as a normal
                // value and never an error signal.
                LoadCreditPackagesAction.Result.Failure
            }
}
