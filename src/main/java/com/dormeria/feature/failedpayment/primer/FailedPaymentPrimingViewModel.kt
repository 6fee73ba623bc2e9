/*
 * Builds the failed-payment primer's title from the outstanding total, and supplies a factory that
 * makes this view model from the app graph.
 */
package com.dormeria.feature.failedpayment.primer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormeria.R
import com.dormeria.dagger.component.AppComponent
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.feature.failedpayment.action.GetOutstandingMoneyAmountAction
import com.dormeria.textref.TextRef
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.rx2.rxSingle
import javax.inject.Inject

/**
 * The action runs once, on the first subscription; cache replays its title to every later
 * subscriber, delivered on the main thread.
 */
class FailedPaymentPrimingViewModel @Inject constructor(
    getOutstandingMoneyAmount: GetOutstandingMoneyAmountAction,
    formatMoney: FormatMoneyAction,
) : ViewModel() {

    /** The primer's title: what is outstanding, or only that payments failed when that is unknown. */
    val paymentAmount: Observable<TextRef> = rxSingle { getOutstandingMoneyAmount() }
        .map { result ->
            when (result) {
                is GetOutstandingMoneyAmountAction.Result.Success -> TextRef.stringRes(R.string.failed_payment_title, formatMoney(result.amount))
                GetOutstandingMoneyAmountAction.Result.Failure -> TextRef.stringRes(R.string.failed_payment_title_unknown)
            }
        }
        .toObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .cache()
}

/** Makes the primer's view model from the app's graph. */
object FailedPaymentPrimingViewModelFactory : ViewModelProvider.Factory {
    /**
     * Delegates to the graph's ViewModelFactory, so this class must be bound in its map, or create
     * throws IllegalArgumentException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AppComponent.getInstance().viewModelFactory.create(modelClass)
}
