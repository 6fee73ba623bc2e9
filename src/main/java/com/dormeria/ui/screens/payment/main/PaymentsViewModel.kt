package com.dormeria.ui.screens.payment.main

import androidx.lifecycle.ViewModel
import com.dormeria.R
import com.dormeria.api.models.ApiCreditPackage
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.api.service.userErrorMessage
import com.dormeria.domain.payment.actions.util.toPaymentMethod
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.payment.credits.actions.LoadCreditPackagesAction
import com.dormeria.utils.binding.RetryableError
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/**
 * The payments overview: the user's stored payment methods from the server, grouped into rows,
 * and where each row leads.
 */
class PaymentsViewModel @Inject constructor(
    private val iokiService: IokiService,
    private val loadCreditPackages: LoadCreditPackagesAction,
) : ViewModel() {

    /** What a tap on a row (or on an error's retry) asks for. */
    sealed class ClickEvent {
        data object Passes : ClickEvent()
        data object ServiceCredits : ClickEvent()
        data object RedeemCode : ClickEvent()
        data object BuyCredits : ClickEvent()
        data object Cards : ClickEvent()
        data object Sepa : ClickEvent()
        data object Paypal : ClickEvent()
        data object LogPayAccount : ClickEvent()
        data object Reload : ClickEvent()
    }

    private val disposables = CompositeDisposable()
    private val itemList = BehaviorSubject.create<List<PaymentItem>>()
    private val loading = BehaviorSubject.createDefault(false)
    private val errors = PublishSubject.create<RetryableError<ClickEvent>>()
    private val purchaseOptions = PublishSubject.create<PurchaseOptions>()
    private val clicks = PublishSubject.create<ClickEvent>()
    private var creditPackages: List<ApiCreditPackage> = emptyList()

    val items: Observable<List<PaymentItem>> = itemList
    val error: Observable<RetryableError<ClickEvent>> = errors
    val progressBarVisible: Observable<Boolean> = loading.distinctUntilChanged()
    val actionShowPurchaseOptions: Observable<PurchaseOptions> = purchaseOptions
    val actionGoToPasses = clicks.on(ClickEvent.Passes)
    val actionBuyServiceCredits = clicks.on(ClickEvent.BuyCredits)
    val actionGoToCards = clicks.on(ClickEvent.Cards)
    val actionGoToSepa = clicks.on(ClickEvent.Sepa)
    val actionGoToPaypal = clicks.on(ClickEvent.Paypal)
    val actionGoToLogPayAccount = clicks.on(ClickEvent.LogPayAccount)
    val actionEnterCode = clicks.on(ClickEvent.RedeemCode)

    init {
        reload()
    }

    /** Loads the payment methods and the credit packages again. */
    fun reload() {
        loading.onNext(true)
        disposables += Single.zip(iokiService.getPaymentMethods(), loadCreditPackages()) { methods, packages -> methods to packages }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (methods, packages) ->
                loading.onNext(false)
                creditPackages = (packages as? LoadCreditPackagesAction.Result.Success)?.packages.orEmpty()
                when (methods) {
                    is Result.Success -> itemList.onNext(methods.data.mapNotNull { it.toPaymentMethod() }.toPaymentItems())
                    is Result.Error -> errors.onNext(RetryableError(methods.message(), ClickEvent.Reload))
                }
            }, {
                loading.onNext(false)
                errors.onNext(RetryableError(TextRef.stringRes(R.string.common_error_generic), ClickEvent.Reload))
            })
    }

    fun onItemClicked(event: ClickEvent) {
        when (event) {
            ClickEvent.Reload -> reload()
            ClickEvent.ServiceCredits -> purchaseOptions.onNext(creditPackages.toPurchaseOptions())
            else -> clicks.onNext(event)
        }
    }

    override fun onCleared() {
        disposables.clear()
    }

    private fun Result.Error.message() =
        (this as? Result.Error.Api)?.userErrorMessage ?: TextRef.stringRes(R.string.common_error_generic)

    private fun Observable<ClickEvent>.on(event: ClickEvent): Observable<Unit> = filter { it == event }.map { }
}
