/*
 * Fetches the user's payment methods and converts them. It then asks
 * PreferredPaymentMethodRepository which of the converted methods to offer first. A failed request
 * yields Failure.
 */
package com.dormeria.feature.ride.creation.actions

import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.api.service.userErrorMessage
import com.dormeria.domain.payment.actions.util.PreferredPaymentMethodRepository
import com.dormeria.domain.payment.actions.util.toPaymentMethod
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.textref.TextRef
import io.reactivex.Single
import javax.inject.Inject

/** The user's payment methods from the server, and the one to offer first. */
interface LoadPaymentSetupAction {
    operator fun invoke(): Single<Result>

    /**
     * preferredPaymentMethod is null when the repository finds none among paymentMethods.
     */
    data class PaymentSetup(val paymentMethods: List<PaymentMethod>, val preferredPaymentMethod: PaymentMethod?)

    sealed class Result {
        data class Success(val paymentSetup: PaymentSetup) : Result()
        // userMessage is set only for Api errors; other errors give null.
        data class Failure(val userMessage: TextRef?) : Result()
    }
}

class DefaultLoadPaymentSetupAction @Inject constructor(
    private val iokiService: IokiService,
    private val preferredPaymentMethodRepository: PreferredPaymentMethodRepository,
) : LoadPaymentSetupAction {

    /**
     * Methods that toPaymentMethod cannot convert are dropped before the preference lookup, so the
     * lookup sees only convertible ones. Example: three server methods of which one fails to
     * convert leave two, and the preferred one is searched among those two.
     */
    override fun invoke(): Single<LoadPaymentSetupAction.Result> = iokiService.getPaymentMethods().map { result ->
        when (result) {
            is Result.Success -> result.data.mapNotNull { it.toPaymentMethod() }.let { methods ->
                LoadPaymentSetupAction.Result.Success(LoadPaymentSetupAction.PaymentSetup(methods, preferredPaymentMethodRepository.find(methods)))
            }
            is Result.Error -> LoadPaymentSetupAction.Result.Failure((result as? Result.Error.Api)?.userErrorMessage)
        }
    }
}
