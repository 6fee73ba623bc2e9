/*
 * Loads what the payments overview shows in one zipped request and exposes it as streams for the
 * screen. reload gathers the methods, packages, balance and discounts, keeps the packages for the
 * service-credits sheet, and pushes either the rows or a retryable error. onItemClicked reloads,
 * opens that sheet, or emits on clicks, and each action stream filters clicks for its one event.
 */
package com.dormeria.ui.screens.payment.main

import androidx.lifecycle.ViewModel
import com.dormeria.R
import com.dormeria.api.models.ApiCreditPackage
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPersonalDiscount
import com.dormeria.api.models.ApiServiceCredits
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.userMessage
import com.dormeria.api.service.Result
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.actions.util.toPaymentMethod
import com.dormeria.domain.payment.models.toMoney
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.payment.PersonalDiscountsFormatter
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
 * The payments overview: the user's discounts, service-credit balance and stored payment methods
 * from the server, grouped into rows, and where each row leads.
 */
class PaymentsViewModel @Inject constructor(
    private val iokiService: IokiService,
    private val loadCreditPackages: LoadCreditPackagesAction,
    private val personalDiscountsFormatter: PersonalDiscountsFormatter,
    private val formatMoney: FormatMoneyAction,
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
    /**
     * A BehaviorSubject, so a late subscriber still gets the last rows; it holds nothing until the
     * first successful load.
     */
    private val itemList = BehaviorSubject.create<List<PaymentItem>>()
    private val loading = BehaviorSubject.createDefault(false)
    private val errors = PublishSubject.create<RetryableError<ClickEvent>>()
    private val purchaseOptions = PublishSubject.create<PurchaseOptions>()
    private val clicks = PublishSubject.create<ClickEvent>()
    /**
     * Holds the packages from the latest load. It is empty until a load succeeds and becomes empty
     * again whenever loading the packages fails.
     */
    private var creditPackages: List<ApiCreditPackage> = emptyList()

    val items: Observable<List<PaymentItem>> = itemList
    val error: Observable<RetryableError<ClickEvent>> = errors
    val progressBarVisible: Observable<Boolean> = loading.distinctUntilChanged()
    val actionShowPurchaseOptions: Observable<PurchaseOptions> = purchaseOptions
    /**
     * Each stream emits Unit for its own event only; Reload and ServiceCredits never reach clicks,
     * so they have no stream here.
     */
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

    /**
     * Loads the payment methods, the credit packages, the balance and the discounts again; rows
     * whose balance or discounts can't be had show without them.
     */
    fun reload() {
        // Both paths of the subscribe below set this back to false.
        loading.onNext(true)
        // zip emits once, after all four calls finish. An error thrown by any one of them, rather
        // than a returned Result, fails the whole zip into the generic error.
        disposables += Single.zip(
            iokiService.getPaymentMethods(),
            loadCreditPackages(),
            iokiService.getServiceCredits(),
            iokiService.getPersonalDiscounts(),
        ) { methods, packages, credits, discounts -> Overview(methods, packages, credits, discounts) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (methods, packages, credits, discounts) ->
                loading.onNext(false)
                // A failed package load gives an empty list, so the sheet then offers only
                // redeeming a code.
                creditPackages = (packages as? LoadCreditPackagesAction.Result.Success)?.packages.orEmpty()
                // This is null when the credits call failed or gave no balance; the row then shows
                // its plain subtitle.
                val balance = (credits as? Result.Success)?.data?.balance?.let { formatMoney(it.toMoney()) }
                // Gives at most one row for promotion or operator-assigned discounts, since a null
                // value is dropped, followed by the purchased or referral rows. A failed call
                // gives no rows.
                val discountRows = (discounts as? Result.Success)?.data?.let { list ->
                    listOfNotNull(personalDiscountsFormatter.formatForPromotionOrOperatorAssigned(list).value) +
                        personalDiscountsFormatter.formatForPurchasedOrReferral(list)
                }.orEmpty()
                // Only the methods result chooses between rows and an error; methods that
                // toPaymentMethod cannot map are left out.
                when (methods) {
                    is Result.Success -> itemList.onNext(methods.data.mapNotNull { it.toPaymentMethod() }.toPaymentItems(balance, discountRows))
                    is Result.Error -> errors.onNext(RetryableError(methods.userMessage, ClickEvent.Reload))
                }
            }, {
                loading.onNext(false)
                errors.onNext(RetryableError(TextRef.stringRes(R.string.common_error_generic), ClickEvent.Reload))
            })
    }

    fun onItemClicked(event: ClickEvent) {
        when (event) {
            ClickEvent.Reload -> reload()
            // Built from the packages kept by the last load, so a tap before any load has finished
            // offers only redeeming a code.
            ClickEvent.ServiceCredits -> purchaseOptions.onNext(creditPackages.toPurchaseOptions())
            else -> clicks.onNext(event)
        }
    }

    override fun onCleared() {
        // Disposing pending loads keeps their results from reaching the subjects after the model
        // is gone.
        disposables.clear()
    }

    private fun Observable<ClickEvent>.on(event: ClickEvent): Observable<Unit> = filter { it == event }.map { }

    private data class Overview(
        val methods: Result<List<ApiPaymentMethod>>,
        val packages: LoadCreditPackagesAction.Result,
        val credits: Result<ApiServiceCredits>,
        val discounts: Result<List<ApiPersonalDiscount>>,
    )
}
