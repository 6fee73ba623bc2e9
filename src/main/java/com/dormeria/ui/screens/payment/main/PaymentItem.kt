/*
 * Builds the rows of the payments overview and the options of the service-credits sheet as
 * PaymentItem values. Each item carries the ClickEvent that the view model routes when the row is
 * tapped. toPaymentItems splits the stored methods by kind and lays them out in a fixed row order.
 * toPurchaseOptions decides from the package list whether buying credits is offered.
 */
package com.dormeria.ui.screens.payment.main

import com.dormeria.R
import com.dormeria.api.models.ApiCreditPackage
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.domain.payment.models.PaymentServiceProvider
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.payment.main.PaymentsViewModel.ClickEvent

/** One row of the payments overview; a tap sends [onClickEvent] to the view model. */
data class PaymentItem(
    val title: TextRef,
    val subtitle: TextRef?,
    val onClickEvent: ClickEvent,
)

/** What the service-credits sheet offers: redeeming a code always, buying credits when packages are sold. */
data class PurchaseOptions(
    val redeemCodeItem: PaymentItem,
    val buyCreditsItem: PaymentItem?,
)

/**
 * The overview's rows: passes with a row for each of the user's [discounts], service credits with
 * the [balance] when it is known, then one row per kind of method that lists the stored ones of
 * that kind (or says none is added). The LogPay account row shows only when a stored method is
 * paid through LogPay. Cash needs no managing and has no row.
 */
fun List<PaymentMethod>.toPaymentItems(
    balance: TextRef? = null,
    discounts: List<Pair<TextRef, TextRef?>> = emptyList(),
): List<PaymentItem> {
    /**
     * Joins one kind's titles one per line, so cards titled A and B show on two lines; an empty
     * kind gives the none-added text instead.
     */
    fun titles(methods: List<String>) =
        if (methods.isEmpty()) TextRef.stringRes(R.string.payment_none_added) else TextRef.string(methods.joinToString("\n"))

    val cards = filterIsInstance<PaymentMethod.Card>()
    val sepas = filterIsInstance<PaymentMethod.SepaDebit>()
    val paypals = filterIsInstance<PaymentMethod.Paypal>()
    /**
     * Only cards and SEPA mandates are checked for the Logpay provider, so Paypal entries never
     * make the account row appear.
     */
    val logPay = cards.any { it.psp == PaymentServiceProvider.Logpay } || sepas.any { it.psp == PaymentServiceProvider.Logpay }
    val passes = PaymentItem(TextRef.stringRes(R.string.payment_passes), TextRef.stringRes(R.string.payment_passes_subtitle), ClickEvent.Passes)
    /**
     * The order is fixed: passes, each discount (which also taps through to passes), service
     * credits, cards, SEPA, Paypal, then the account row, which listOfNotNull drops when it is
     * null.
     */
    return listOf(passes) + discounts.map { (title, subtitle) -> PaymentItem(title, subtitle, ClickEvent.Passes) } + listOfNotNull(
        PaymentItem(
            TextRef.stringRes(R.string.payment_service_credits),
            balance?.let { TextRef.stringRes(R.string.payment_service_credits_balance, it) } ?: TextRef.stringRes(R.string.payment_service_credits_subtitle),
            ClickEvent.ServiceCredits,
        ),
        PaymentItem(TextRef.stringRes(R.string.credit_card_list_title), titles(cards.map { it.title }), ClickEvent.Cards),
        PaymentItem(TextRef.stringRes(R.string.sepa_list_title), titles(sepas.map { it.title }), ClickEvent.Sepa),
        PaymentItem(TextRef.stringRes(R.string.paypal_list_title), titles(paypals.map { it.title }), ClickEvent.Paypal),
        if (logPay) PaymentItem(TextRef.stringRes(R.string.logpay_account_title), null, ClickEvent.LogPayAccount) else null,
    )
}

/**
 * Redeeming a code is always offered; buyCreditsItem is null for an empty list, as after a failed
 * package load.
 */
fun List<ApiCreditPackage>.toPurchaseOptions() = PurchaseOptions(
    redeemCodeItem = PaymentItem(TextRef.stringRes(R.string.payment_redeem_code), null, ClickEvent.RedeemCode),
    buyCreditsItem = if (isEmpty()) null else PaymentItem(TextRef.stringRes(R.string.payment_buy_credits), null, ClickEvent.BuyCredits),
)
