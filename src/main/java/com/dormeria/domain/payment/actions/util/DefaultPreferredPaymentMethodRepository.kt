/*
 * Stores the chosen payment method as a persisted id string. Lookup prefers the listed method
 * whose getPersistedId matches that id over the one with the lowest getPriority value.
 */
package com.dormeria.domain.payment.actions.util

import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.lib.local.storage.PersistedValue

class DefaultPreferredPaymentMethodRepository(
    private val persistedPaymentMethodId: PersistedValue<String>,
) : PreferredPaymentMethodRepository {

    override fun find(paymentMethods: Collection<PaymentMethod>): PaymentMethod? {
        val highestPriorityPaymentMethod = paymentMethods.minByOrNull(::getPriority)
        val persistedPaymentMethodIdValue = persistedPaymentMethodId.value

        // If no id is stored, or the stored id is not in the list, lookup falls back to the
        // lowest-priority method. An empty list yields null.
        return persistedPaymentMethodIdValue?.let { id ->
            paymentMethods.find { it.getPersistedId() == id }
        } ?: highestPriorityPaymentMethod
    }

    override fun save(paymentMethod: PaymentMethod?) {
        // Saving null clears the stored id.
        persistedPaymentMethodId.value = paymentMethod?.getPersistedId()
    }
}
