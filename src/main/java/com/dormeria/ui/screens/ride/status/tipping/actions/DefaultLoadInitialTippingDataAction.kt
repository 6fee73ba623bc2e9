/*
 * Builds the tipping screen's initial data from two sources: the selected product's tipping
 * settings and the payment setup for a TIP purchase. Singles.zip waits for both and lets
 * TippingZipper merge them. An error from either source, or from the zipper, is logged and becomes
 * an Error result with the generic error text.
 */
package com.dormeria.ui.screens.ride.status.tipping.actions

import com.dormeria.R
import com.dormeria.domain.payment.models.PurchaseType
import com.dormeria.lib.logger.logWarn
import com.dormeria.lib.product.picker.action.GetSelectedProductAction
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.ride.status.actions.LoadPaymentSetupAction
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

class DefaultLoadInitialTippingDataAction @Inject constructor(
    private val getSelectedProductAction: GetSelectedProductAction,
    private val loadPaymentSetupAction: LoadPaymentSetupAction
) : LoadInitialTippingDataAction {

    override operator fun invoke(): Single<LoadInitialTippingDataAction.Result> = Singles.zip(
        productTipping(),
        loadPaymentSetupAction.perform(PurchaseType.TIP),
        TippingZipper()
    ).onErrorReturn {
        logWarn(it)
        LoadInitialTippingDataAction.Result.Error(
            TextRef.stringRes(R.string.common_error_generic)
        )
    }

    /**
     * Only the first emission is used; an empty stream fails and then falls into the onErrorReturn
     * above.
     */
    private fun productTipping(): Single<LoadTippingResult> =
        getSelectedProductAction().firstOrError().map { result ->
            when (result) {
                // A product with no tipping data gives the same Error as a failed product lookup.
                GetSelectedProductAction.Result.Error -> LoadTippingResult.Error
                is GetSelectedProductAction.Result.Success ->
                    result.product.tipping?.let { LoadTippingResult.Success(it.mapToTipping()) }
                        ?: LoadTippingResult.Error
            }
        }
}
