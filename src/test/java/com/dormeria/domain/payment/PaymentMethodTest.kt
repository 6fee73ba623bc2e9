/*
 * Checks the mapping from API payment methods to domain PaymentMethod values, including which
 * cases map to null. It also checks how the preferred-method repository picks from a list using a
 * saved value.
 */
package com.dormeria.domain.payment

import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentMethod.Summary
import com.dormeria.api.models.ApiPaymentMethod.Summary.Kind
import com.dormeria.api.models.ApiPaymentMethodType
import com.dormeria.domain.payment.actions.util.DefaultPreferredPaymentMethodRepository
import com.dormeria.domain.payment.actions.util.toPaymentMethod
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.domain.payment.models.PaymentServiceProvider
import com.dormeria.lib.local.storage.PersistedValue
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PaymentMethodTest {

    @Test
    fun mapsEachApiPaymentMethod() {
        // Every case shares the id, title and mandate URL; only the kind, type and expiration
        // vary.
        fun api(kind: Kind?, type: ApiPaymentMethodType = ApiPaymentMethodType.STRIPE, expiration: String? = null) =
            ApiPaymentMethod("id", type, Summary(kind, "Title", expiration, "https://mandate")).toPaymentMethod()

        // The expiration text becomes a LocalDate, and the API type becomes the provider.
        assertEquals(PaymentMethod.Card("id", "Title", PaymentServiceProvider.Stripe, LocalDate.of(2030, 1, 31)), api(Kind.CREDIT_CARD, expiration = "2030-01-31"))
        assertEquals(PaymentMethod.SepaDebit("id", "Title", PaymentServiceProvider.Logpay, "https://mandate"), api(Kind.SEPA_DEBIT, ApiPaymentMethodType.LOGPAY))
        assertEquals(PaymentMethod.Paypal("id", "Title"), api(Kind.PAYPAL))
        assertEquals(PaymentMethod.Cash, api(Kind.CASH))
        assertEquals(PaymentMethod.ServiceCredits, api(Kind.SERVICE_CREDITS))
        // There is no method for an unsupported or missing kind, a card of the PSP_PROVIDED type,
        // or a card without an expiration.
        assertNull(api(Kind.UNSUPPORTED))
        assertNull(api(null))
        assertNull(api(Kind.CREDIT_CARD, ApiPaymentMethodType.PSP_PROVIDED, "2030-01-31"))
        assertNull(api(Kind.CREDIT_CARD))
    }

    @Test
    fun preferredMethodIsTheSavedOneWhileItExists() {
        // An in-memory PersistedValue, so the test can read what save stored.
        val stored = object : PersistedValue<String> { override var value: String? = null }
        val repository = DefaultPreferredPaymentMethodRepository(stored)
        val paypal = PaymentMethod.Paypal("pp", "PayPal")
        val card = PaymentMethod.Card("c", "Visa", PaymentServiceProvider.Stripe, LocalDate.of(2030, 1, 1))

        // With nothing saved, the card is the pick from this list.
        assertEquals(card, repository.find(listOf(PaymentMethod.Cash, paypal, card)))
        repository.save(paypal)
        assertEquals(paypal, repository.find(listOf(PaymentMethod.Cash, paypal, card)))
        // A saved method that is not in the list is passed over.
        assertEquals(card, repository.find(listOf(card)))
        repository.save(null)
        assertNull(stored.value)
        assertNull(repository.find(emptyList()))
    }
}
