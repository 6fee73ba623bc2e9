/*
 * Tests the payment overview against the `server` from `WithStandInServer`. Stored methods are
 * added on the server, Payment is opened from the drawer, and rows are tapped to reach the card
 * and SEPA screens. The SEPA test follows a deletion all the way from the row's option sheet,
 * through the confirmation dialog, to the server's list and the screen's empty state.
 */
package com.dormeria.ui.screens.payment

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.WithStandInServer
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentMethodType
import com.dormeria.plugins.authorization.UserAuth
import com.dormeria.ui.navigation.PlaceholderFragment
import com.dormeria.ui.screens.payment.main.PaymentsFragment
import com.dormeria.ui.screens.payment.sepas.SepaListFragment
import com.dormeria.ui.widgets.NavigationViewItemId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaymentsTest : WithStandInServer() {

    /** Signs in as [auth], opens Payment from the drawer and returns its screen. */
    private fun openPayment(auth: UserAuth): PaymentsFragment {
        BaseComponent.instance.userAuthRepository().setUserAuth(auth)
        return openFromDrawer(NavigationViewItemId.PAYMENT) as PaymentsFragment
    }

    @Test
    fun paymentFromTheDrawerListsTheStoredCardAndItsRowOpensTheCardsScreen() {
        val auth = server.createUser()
        // Stores a card for this user, so its label appears under the card row.
        server.addPaymentMethod(
            auth,
            ApiPaymentMethod("pm-1", ApiPaymentMethodType.STRIPE, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.CREDIT_CARD, "Visa •••• 4242", "2030-12-31")),
        )
        val payments = openPayment(auth)
        val rows = textViews(payments.binding.recyclerView)
        val texts = rows.map { it.text.toString() }
        assertTrue(texts.toString(), "Visa •••• 4242" in texts)
        // The subtitle follows its title. With only a card stored, the SEPA row reads "None
        // added".
        assertEquals("None added", texts[texts.indexOf("SEPA direct debit") + 1])

        (rows.first { it.text == "Credit cards" }.parent as View).performClick()
        settle()
        assertEquals("Credit cards", (topScreen() as PlaceholderFragment).title.resolve(activity))
    }

    @Test
    fun theSepaRowListsTheMandatesAndDeletingOneRemovesItOnTheServer() {
        val auth = server.createUser()
        // A SEPA-kind method, so the SEPA row leads to a list with this one mandate.
        server.addPaymentMethod(
            auth,
            ApiPaymentMethod("pm-2", ApiPaymentMethodType.STRIPE, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.SEPA_DEBIT, "DE89 •••• 3000")),
        )
        val payments = openPayment(auth)
        (textViews(payments.binding.recyclerView).first { it.text == "SEPA direct debit" }.parent as View).performClick()
        settle()

        val sepas = topScreen() as SepaListFragment
        assertEquals(listOf("DE89 •••• 3000"), textViews(sepas.binding.recyclerView).map { it.text.toString() })
        // Opens the option sheet of the only mandate in the list.
        sepas.binding.recyclerView.findViewById<View>(R.id.moreButton).performClick()
        settle()
        val sheetRows = textViews(ShadowDialog.getLatestDialog().window!!.decorView).map { it.text.toString() }
        // The sheet offers these three options, in this order.
        assertEquals(listOf("Request the mandate", "Delete", "Close"), sheetRows)
        textViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == "Delete" }.performClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()

        // The deletion reaches the server, and the screen shows its empty state.
        assertEquals(emptyList<ApiPaymentMethod>(), server.paymentMethods(auth))
        assertTrue(sepas.binding.emptyGroup.isShown)
    }
}
