/*
 * Checks the plain mapping functions `toPaymentItems` and `toPurchaseOptions` without any screen.
 * Robolectric supplies only the application context, so that row subtitles can resolve their
 * string resources.
 */
package com.dormeria.ui.screens.payment

import com.dormeria.api.models.ApiCreditPackage
import com.dormeria.api.models.ApiMoney
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.domain.payment.models.PaymentServiceProvider
import com.dormeria.ui.screens.payment.main.PaymentsViewModel.ClickEvent
import com.dormeria.ui.screens.payment.main.toPaymentItems
import com.dormeria.ui.screens.payment.main.toPurchaseOptions
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PaymentItemsTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun eachKindListsItsStoredMethodsAndTheLogPayRowNeedsALogPayMethod() {
        // Two cards and cash give five rows with no row for cash. The `ClickEvent` order fixes the
        // row order.
        val stripeCard = PaymentMethod.Card("c1", "Visa 4242", PaymentServiceProvider.Stripe, LocalDate.of(2030, 1, 1))
        val items = listOf(stripeCard, PaymentMethod.Cash, PaymentMethod.Card("c2", "Mastercard 1111", PaymentServiceProvider.Stripe, LocalDate.of(2031, 1, 1)))
            .toPaymentItems()
        assertEquals(
            listOf(ClickEvent.Passes, ClickEvent.ServiceCredits, ClickEvent.Cards, ClickEvent.Sepa, ClickEvent.Paypal),
            items.map { it.onClickEvent },
        )
        // The cards row, at index 2, lists every card label in input order, one per line.
        assertEquals("Visa 4242\nMastercard 1111", items[2].subtitle!!.resolve(context))
        // The last row, at index 4, has no matching method, so its subtitle is "None added".
        assertEquals("None added", items[4].subtitle!!.resolve(context))

        // Adding a SEPA method whose provider is `PaymentServiceProvider.Logpay` appends a
        // `LogPayAccount` row at the end.
        val withLogPay = listOf(stripeCard, PaymentMethod.SepaDebit("s1", "DE89 …3000", PaymentServiceProvider.Logpay, null)).toPaymentItems()
        assertEquals(ClickEvent.LogPayAccount, withLogPay.last().onClickEvent)
    }

    @Test
    fun buyingCreditsIsOfferedOnlyWhenPackagesAreSold() {
        // With no packages there is no buy-credits item. With one package both items exist.
        assertNull(emptyList<ApiCreditPackage>().toPurchaseOptions().buyCreditsItem)
        val options = listOf(ApiCreditPackage("p1", ApiMoney(1000, "EUR"), ApiMoney(1100, "EUR"))).toPurchaseOptions()
        assertEquals(ClickEvent.BuyCredits, options.buyCreditsItem!!.onClickEvent)
        assertEquals(ClickEvent.RedeemCode, options.redeemCodeItem.onClickEvent)
    }
}
