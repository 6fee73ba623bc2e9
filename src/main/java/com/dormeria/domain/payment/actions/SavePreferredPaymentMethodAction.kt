/*
 * Stores the chosen payment method through PreferredPaymentMethodRepository; the action adds no
 * logic of its own, only a callable form that can be injected.
 */
package com.dormeria.domain.payment.actions

import com.dormeria.domain.payment.actions.util.PreferredPaymentMethodRepository
import com.dormeria.domain.payment.models.PaymentMethod
import javax.inject.Inject

/** Keeps the method the user picked, to offer it first next time. */
interface SavePreferredPaymentMethodAction {
    operator fun invoke(paymentMethod: PaymentMethod)
}

class DefaultSavePreferredPaymentMethodAction @Inject constructor(
    private val preferredPaymentMethodRepository: PreferredPaymentMethodRepository,
) : SavePreferredPaymentMethodAction {

    /**
     * Passes the method straight to save; nothing is checked or converted on the way.
     */
    override fun invoke(paymentMethod: PaymentMethod) = preferredPaymentMethodRepository.save(paymentMethod)
}
