/*
 * Covers service credits and passes on the payment screen against the `server` from
 * `WithStandInServer`: redeeming codes, buying credit packages and buying passes. Every test signs
 * in through `openPayment`, which opens Payment from the drawer. From there, taps on rows, sheet
 * options, dialog buttons and Compose nodes go through helpers that each call `settle()`
 * afterwards. Amounts are in minor units: `ApiMoney(1000, "EUR")` is shown as €10.00.
 */
package com.dormeria.ui.screens.payment

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.fragment.app.Fragment
import com.dormeria.BaseComponent
import com.dormeria.R
import com.dormeria.WithStandInServer
import com.dormeria.api.models.ApiBootstrap
import com.dormeria.api.models.ApiCreditPackage
import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentMethodType
import com.dormeria.api.models.ApiPersonalDiscount
import com.dormeria.api.models.ApiPromoCodeRequest
import com.dormeria.feature.personal.discounts.PersonalDiscountFragment
import com.dormeria.plugins.authorization.UserAuth
import com.dormeria.ui.navigation.PlaceholderFragment
import com.dormeria.ui.screens.payment.credits.CreditsFragment
import com.dormeria.ui.screens.payment.main.PaymentsFragment
import com.dormeria.ui.widgets.NavigationViewItemId
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreditsAndPassesTest : WithStandInServer() {

    /**
     * A stored card, for tests where a purchase needs a payment method.
     */
    private val card = ApiPaymentMethod("pm-1", ApiPaymentMethodType.STRIPE, ApiPaymentMethod.Summary(ApiPaymentMethod.Summary.Kind.CREDIT_CARD, "Visa •••• 4242", "2030-12-31"))

    /**
     * Auth must be set before the drawer is used, so the screen loads that user's data.
     */
    private fun openPayment(auth: UserAuth): PaymentsFragment {
        BaseComponent.instance.userAuthRepository().setUserAuth(auth)
        return openFromDrawer(NavigationViewItemId.PAYMENT) as PaymentsFragment
    }

    private fun rows(payments: PaymentsFragment) = textViews(payments.binding.recyclerView).map { it.text.toString() }

    private fun tap(view: View) {
        view.performClick()
        settle()
    }

    /**
     * Taps the parent of the matching title text, that is, the whole row view.
     */
    private fun tapRow(payments: PaymentsFragment, title: String) = tap(textViews(payments.binding.recyclerView).first { it.text == title }.parent as View)

    /**
     * The most recent dialog is the option sheet opened by the previous tap.
     */
    private fun tapSheetOption(text: String) = tap(textViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == text })

    private fun confirmDialog() = tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))

    private fun tapNode(screen: Fragment, text: String) {
        // Picks the first Compose node that shows `text` and has a click action, then runs that
        // action directly.
        composeNodes(screen.requireView()).first { text in it.texts() && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun shownTexts() = textViews(activity.window.decorView).map { it.text.toString() }

    @Test
    fun theOverviewShowsTheDiscountsAndAKnownPromoCodeAddsToTheBalanceOnceWhileAWrongOrEmptyOneKeepsTheDialog() {
        val auth = server.createUser()
        // A valid code worth 1000 minor units, which should raise the balance from €0.00 to
        // €10.00.
        server.promoCodes["SPRING10"] = ApiMoney(1000, "EUR")
        // Used once out of a maximum of three, with a relative discount of 20. The overview should
        // read "Used 1 of 3 times" and "20% off each ride".
        server.addPersonalDiscount(
            auth,
            ApiPersonalDiscount(
                "d-1", "Welcome offer", ApiPersonalDiscount.Channel.OPERATOR_ASSIGNED, ApiPersonalDiscount.Validity.USAGE,
                ApiPersonalDiscount.DiscountType.RELATIVE, usages = 1, maximumUsages = 3, relativeDiscount = 20,
            ),
        )
        val payments = openPayment(auth)
        val texts = rows(payments)
        // A discount's subtitle is the text view right after its title.
        assertEquals("Used 1 of 3 times\n20% off each ride", texts[texts.indexOf("Welcome offer (ride pass)") + 1])
        assertTrue(texts.toString(), "Balance: €0.00" in texts)

        // Types the code into the latest dialog and confirms. It returns that dialog so the caller
        // can check whether it stayed open.
        fun redeem(code: String): AlertDialog {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.codeInput)!!.setText(code)
            confirmDialog()
            return dialog
        }
        tapRow(payments, "Service credits")
        tapSheetOption("Redeem a code")
        // An empty code and an unknown code both keep the dialog open and show their own error on
        // the input layout.
        for ((code, message) in listOf("" to "Please enter a code.", "NOPE" to "This code is not valid.")) {
            val dialog = redeem(code)
            assertTrue(dialog.isShowing)
            assertEquals(message, dialog.findViewById<TextInputLayout>(R.id.codeLayout)!!.error.toString())
        }
        assertFalse(redeem("SPRING10").isShowing)
        assertTrue(rows(payments).toString(), "Balance: €10.00" in rows(payments))

        tapRow(payments, "Service credits")
        tapSheetOption("Redeem a code")
        // Redeeming the same code again keeps the dialog open, and the server balance stays at
        // 1000.
        assertTrue(redeem("SPRING10").isShowing)
        assertEquals(ApiMoney(1000, "EUR"), server.balance(auth))
    }

    @Test
    fun aCreditPackageIsRefusedWhileBillingAnswersUnpaidAndGrowsTheBalanceOncePaid() {
        // One package costs 1000 and grants 1100, so the option reads "€11.00 credit for €10.00".
        server.bootstrap = server.bootstrap.copy(
            provider = server.bootstrap.provider.copy(
                creditOptions = ApiBootstrap.CreditOptions(listOf(ApiCreditPackage("cp-1", ApiMoney(1000, "EUR"), ApiMoney(1100, "EUR")))),
            ),
        )
        val auth = server.createUser()
        server.addPaymentMethod(auth, card)
        val payments = openPayment(auth)
        tapRow(payments, "Service credits")
        tapSheetOption("Buy credits")
        val credits = topScreen() as CreditsFragment
        val option = credits.binding.packages.getChildAt(0) as RadioButton
        assertEquals("€11.00 credit for €10.00", option.text.toString())
        tap(option)

        // Billing starts out unpaid, so the purchase is declined and the balance stays 0.
        tap(credits.binding.buyButton)
        confirmDialog()
        assertTrue(shownTexts().toString(), "The payment was declined." in shownTexts())
        assertEquals(ApiMoney(0, "EUR"), server.balance(auth))

        // Once billing reports paid, the same purchase goes through, returns to the overview and
        // shows €11.00.
        server.billing.paid = true
        tap(credits.binding.buyButton)
        confirmDialog()
        assertEquals(payments, topScreen())
        assertTrue(rows(payments).toString(), "Balance: €11.00" in rows(payments))
    }

    @Test
    fun aPassBoughtWithServiceCreditsShowsOnTheOverview() {
        val auth = server.createUser()
        server.promoCodes["WINTER50"] = ApiMoney(5000, "EUR")
        BaseComponent.instance.userAuthRepository().setUserAuth(auth)
        // The code is redeemed directly through the service before the screen opens, so the
        // balance is €50.00 when the pass is bought.
        BaseComponent.instance.iokiService().redeemPromoCode(ApiPromoCodeRequest("WINTER50")).blockingGet()
        val payments = openPayment(auth)
        tapRow(payments, "Passes")

        val passes = topScreen() as PersonalDiscountFragment
        tapNode(passes, "Monthly pass")
        tapNode(passes, "Buy now")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The only payment choice offered is service credits, showing the balance still left.
        assertEquals("Service credits (€50.00 left)", textViews(dialog.listView).single().text.toString())
        confirmDialog()

        assertEquals(payments, topScreen())
        val texts = rows(payments)
        // After the purchase the balance drops from €50.00 to €21.00, and the pass appears as a
        // time pass.
        assertTrue(texts.toString(), "Monthly pass (time pass)" in texts && "Balance: €21.00" in texts)
        assertTrue(texts[texts.indexOf("Monthly pass (time pass)") + 1].endsWith("50% off each ride"))
    }

    @Test
    fun buyingAPassWithoutAPaymentMethodOpensPaymentSetup() {
        // A new user has no payment method, so "Buy now" leads to the credit-card setup screen
        // instead of a payment choice.
        val payments = openPayment(server.createUser())
        tapRow(payments, "Passes")
        val passes = topScreen() as PersonalDiscountFragment
        tapNode(passes, "10-ride card")
        tapNode(passes, "Buy now")
        assertEquals("Credit cards", (topScreen() as PlaceholderFragment).title.resolve(activity))
    }
}
