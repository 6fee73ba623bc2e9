/*
 * Loads the credit packages once at creation and exposes them as text, and tracks which one is
 * picked by its index. Buy starts the inherited purchase flow, which ends in purchase buying the
 * picked package.
 */
package com.dormeria.ui.screens.payment.credits

import com.dormeria.R
import com.dormeria.api.models.ApiCreditPackage
import com.dormeria.api.models.ApiCreditPurchaseRequest
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.models.toMoney
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.payment.PurchaseViewModel
import com.dormeria.ui.screens.payment.credits.actions.LoadCreditPackagesAction
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

/** The credit packages on sale; the one picked is bought with a stored payment method. */
class CreditsViewModel @Inject constructor(
    private val iokiService: IokiService,
    loadCreditPackages: LoadCreditPackagesAction,
    formatMoney: FormatMoneyAction,
) : PurchaseViewModel(iokiService, formatMoney, withServiceCredits = false) {

    /**
     * Starts empty, so packages emits an empty list until loading finishes; a failed load keeps it
     * empty.
     */
    private val packageList = BehaviorSubject.createDefault(emptyList<ApiCreditPackage>())
    /**
     * Stays NONE until a package is picked, which keeps buyEnabled false.
     */
    private val selection = BehaviorSubject.createDefault(NONE)

    /** Each package: the credit it gives and its price. */
    val packages: Observable<List<TextRef>> = packageList.map { list ->
        list.map { TextRef.stringRes(R.string.credits_package, formatMoney(it.value.toMoney()), formatMoney(it.price.toMoney())) }
    }
    val buyEnabled: Observable<Boolean> = selection.map { it != NONE }

    init {
        disposables += loadCreditPackages()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> packageList.onNext((result as? LoadCreditPackagesAction.Result.Success)?.packages.orEmpty()) }
    }

    fun onPackageSelected(index: Int) = selection.onNext(index)

    /**
     * Service credits are never offered here, because the constructor passes withServiceCredits =
     * false.
     */
    fun onBuyClicked() = askForPaymentMethod()

    /**
     * Reads the latest list and selection; e.g. selection 1 buys the second package's id. It
     * relies on a package having been picked.
     */
    override fun purchase(paymentMethod: ApiPaymentMethod) = iokiService.buyServiceCredits(
        ApiCreditPurchaseRequest(packageList.value!![selection.value!!].id, paymentMethod)
    ).mapResultOrError()

    private companion object {
        const val NONE = -1
    }
}
