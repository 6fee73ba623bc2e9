package com.dormeria.ui.screens.ride.status.tipping

import com.dormeria.R
import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiTipRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.actions.FormatPaymentMethodAction
import com.dormeria.domain.payment.actions.util.toPaymentMethod
import com.dormeria.domain.payment.models.Money
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.AutoDisposingViewModel
import com.dormeria.ui.screens.payment.userMessage
import com.dormeria.ui.screens.ride.status.tipping.actions.LoadInitialTippingDataAction
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/** The tips offered and the ways to pay one, each with its text. */
data class TippingOptions(val amounts: List<Pair<Money, TextRef>>, val paymentMethods: List<Pair<ApiPaymentMethod, TextRef>>)

/** Tipping the driver of a finished ride with one of the product's amounts. */
class TippingViewModel @Inject constructor(
    private val rideId: String,
    loadInitialTippingDataAction: LoadInitialTippingDataAction,
    private val iokiService: IokiService,
    private val formatMoneyAction: FormatMoneyAction,
    private val formatPaymentMethodAction: FormatPaymentMethodAction,
) : AutoDisposingViewModel() {

    private val options = BehaviorSubject.create<TippingOptions>()
    private val busy = BehaviorSubject.createDefault(false)
    private val errors = PublishSubject.create<TextRef>()
    private val done = PublishSubject.create<Unit>()

    init {
        load(loadInitialTippingDataAction()) { result ->
            when (result) {
                is LoadInitialTippingDataAction.Result.Success -> options.onNext(
                    TippingOptions(
                        result.tipping.amounts.map { it to formatMoneyAction(it) },
                        result.paymentSetup.paymentMethods.map { method ->
                            method to (method.toPaymentMethod()?.let(formatPaymentMethodAction::invoke) ?: TextRef.stringRes(R.string.common_error_generic))
                        },
                    )
                )
                is LoadInitialTippingDataAction.Result.Error -> errors.onNext(result.message)
            }
        }
    }

    val tippingOptions: Observable<TippingOptions> = options
    val progressVisible: Observable<Boolean> = busy.distinctUntilChanged()
    val actionShowError: Observable<TextRef> = errors
    val actionDone: Observable<Unit> = done

    /** Tips the amount and pays with the method at these places of [tippingOptions]. */
    fun onTip(amountIndex: Int, paymentMethodIndex: Int) {
        val current = options.value ?: return
        val amount = current.amounts.getOrNull(amountIndex)?.first ?: return
        val method = current.paymentMethods.getOrNull(paymentMethodIndex)?.first ?: return
        load(iokiService.tipRide(rideId, ApiTipRequest(ApiMoney(amount.amount, amount.currency), method)).mapResultOrError()) { done.onNext(Unit) }
    }

    private fun <T : Any> load(source: Single<T>, onSuccess: (T) -> Unit) {
        busy.onNext(true)
        disposables += source.observeOn(AndroidSchedulers.mainThread())
            .doFinally { busy.onNext(false) }
            .subscribe(onSuccess) { errors.onNext(it.userMessage()) }
    }
}
