/*
 * Builds the payment methods offered for a purchase. It fetches the user's stored methods, keeps
 * those that map to a known PaymentMethod, drops cash when the purchase is a tip, and always ends
 * the list with service credits.
 */
package com.dormeria.ui.screens.ride.status.actions

import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.domain.payment.actions.util.toApiPaymentMethod
import com.dormeria.domain.payment.actions.util.toPaymentMethod
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.domain.payment.models.PurchaseType
import io.reactivex.Single
import javax.inject.Inject

/** The payment methods a purchase of one kind may be paid with. */
interface LoadPaymentSetupAction {

    fun perform(purchaseType: PurchaseType): Single<PaymentSetup>

    data class PaymentSetup(val paymentMethods: List<ApiPaymentMethod>)
}

/** The user's stored methods that the app knows, and service credits; no cash for a tip. */
class DefaultLoadPaymentSetupAction @Inject constructor(
    private val iokiService: IokiService,
) : LoadPaymentSetupAction {

    /**
     * Example for a TIP with stored [card, cash, an unmapped method]: card is kept, cash is
     * dropped because this is a tip, and the unmapped method is dropped, so the result is [card,
     * service credits]. Stored service credits are filtered out so that the one appended entry
     * never appears twice.
     */
    override fun perform(purchaseType: PurchaseType): Single<LoadPaymentSetupAction.PaymentSetup> =
        iokiService.getPaymentMethods().mapResultOrError().map { stored ->
            val usable = stored.filter { method ->
                method.toPaymentMethod().let { it != null && it != PaymentMethod.ServiceCredits && (it != PaymentMethod.Cash || purchaseType != PurchaseType.TIP) }
            }
            // Service credits are appended after the filter, so they are offered even when no
            // stored method survives, and they always come last.
            LoadPaymentSetupAction.PaymentSetup(usable + PaymentMethod.ServiceCredits.toApiPaymentMethod())
        }
}
