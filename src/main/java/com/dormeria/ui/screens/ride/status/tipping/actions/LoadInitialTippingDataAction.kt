/*
 * Declares the tipping screen's start-up load and the two parts it combines: the product's tip
 * amounts converted to Money, and the payment setup. TippingZipper merges a tip result with a
 * payment setup into one Result, keeping the payment setup only on success.
 */
package com.dormeria.ui.screens.ride.status.tipping.actions

import com.dormeria.R
import com.dormeria.api.models.ApiProduct
import com.dormeria.domain.payment.models.Money
import com.dormeria.domain.payment.models.toMoney
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.ride.status.actions.LoadPaymentSetupAction
import io.reactivex.Single

/** What the tipping screen starts with: the tips offered and how a tip may be paid. */
interface LoadInitialTippingDataAction {

    operator fun invoke(): Single<Result>

    sealed class Result {
        data class Success(val tipping: Tipping, val paymentSetup: LoadPaymentSetupAction.PaymentSetup) : Result()
        data class Error(val message: TextRef) : Result()
    }
}

/** The tips the product offers. */
data class Tipping(val amounts: List<Money>)

/**
 * Converts each amount with toMoney and keeps the product's order.
 */
fun ApiProduct.Tipping.mapToTipping() = Tipping(amounts.map { it.toMoney() })

sealed class LoadTippingResult {
    data class Success(val tipping: Tipping) : LoadTippingResult()
    object Error : LoadTippingResult()
}

/** Both loaded: the data; a product that takes no tips: an error. */
class TippingZipper : (LoadTippingResult, LoadPaymentSetupAction.PaymentSetup) -> LoadInitialTippingDataAction.Result {
    override fun invoke(tipping: LoadTippingResult, paymentSetup: LoadPaymentSetupAction.PaymentSetup) = when (tipping) {
        is LoadTippingResult.Success -> LoadInitialTippingDataAction.Result.Success(tipping.tipping, paymentSetup)
        // The payment setup is dropped, and the message is the generic error text.
        LoadTippingResult.Error -> LoadInitialTippingDataAction.Result.Error(TextRef.stringRes(R.string.common_error_generic))
    }
}
