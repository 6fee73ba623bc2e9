/*
 * Base for screens that sell something. A subclass calls askForPaymentMethod, which loads the
 * offered methods and emits either a confirmation list or a setup request. The screen answers a
 * confirmation with onPurchaseConfirmed, which runs the subclass's purchase and then emits
 * actionDone. Every step goes through load, which drives the shared progress flag and turns any
 * failure into a message on actionShowError.
 */
package com.dormeria.ui.screens.payment

import com.dormeria.R
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.service.ApiErrorException
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.api.service.userErrorMessage
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.actions.util.toApiPaymentMethod
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.domain.payment.models.toMoney
import com.dormeria.feature.personal.discounts.PaymentMethodDialogData
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.AutoDisposingViewModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * A screen that sells something for a payment method the user picks: it offers the user's stored
 * methods (or payment setup when there is none), pays with the one picked and tells how that went.
 * Service credits are offered too where [withServiceCredits] is set and some are left; the server
 * charges the stored methods through the payment service provider.
 */
abstract class PurchaseViewModel(
    private val iokiService: IokiService,
    private val formatMoney: FormatMoneyAction,
    private val withServiceCredits: Boolean,
) : AutoDisposingViewModel() {

    /**
     * Starts false so progress is hidden before the first load; progressVisible drops repeated
     * values.
     */
    private val busy = BehaviorSubject.createDefault(false)
    private val confirm = PublishSubject.create<List<PaymentMethodDialogData>>()
    private val setup = PublishSubject.create<Unit>()
    private val done = PublishSubject.create<Unit>()
    private val errors = PublishSubject.create<TextRef>()

    val progressVisible: Observable<Boolean> = busy.distinctUntilChanged()
    val actionConfirmPurchase: Observable<List<PaymentMethodDialogData>> = confirm
    val actionSetupPayment: Observable<Unit> = setup
    val actionDone: Observable<Unit> = done
    val actionShowError: Observable<TextRef> = errors

    /** Pays the purchase with [paymentMethod]; fails with the server's error when it is refused. */
    protected abstract fun purchase(paymentMethod: ApiPaymentMethod): Single<*>

    /** Offers the payment methods for the purchase, or payment setup when there is none. */
    protected fun askForPaymentMethod() = load(paymentMethods()) { methods ->
        if (methods.isEmpty()) setup.onNext(Unit) else confirm.onNext(methods)
    }

    /**
     * map discards the purchase's value, whatever its type, so load receives a Single<Unit>.
     */
    fun onPurchaseConfirmed(item: PaymentMethodDialogData) =
        load(purchase(item.paymentMethod).map { }) { done.onNext(Unit) }

    /** Shows progress while [source] runs, then hands its value to [onSuccess] or shows why it failed. */
    protected fun <T : Any> load(source: Single<T>, onSuccess: (T) -> Unit) {
        // Set before subscribing so progress shows at once; doFinally clears it after success,
        // error or disposal.
        busy.onNext(true)
        // Results arrive on the main thread, where the subjects are fed, and a failure becomes the
        // text from userMessage.
        disposables += source
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { busy.onNext(false) }
            .subscribe(onSuccess) { errors.onNext(it.userMessage()) }
    }

    private fun paymentMethods(): Single<List<PaymentMethodDialogData>> {
        // Keeps card, SEPA debit and PayPal methods. A method without a summary has a null kind
        // and is left out, and a missing title shows as empty text.
        val stored = iokiService.getPaymentMethods().mapResultOrError().map { methods ->
            methods.filter { it.summary?.kind in STORED_KINDS }
                .map { PaymentMethodDialogData(TextRef.string(it.summary?.title.orEmpty()), it) }
        }
        // Without service credits, only the stored methods are loaded.
        if (!withServiceCredits) return stored
        // Gives one entry for a positive balance and none otherwise; e.g. a balance of 0 adds
        // nothing.
        val credits = iokiService.getServiceCredits().mapResultOrError().map { credits ->
            listOfNotNull(
                credits.balance.takeIf { it.amount > 0 }?.let { balance ->
                    PaymentMethodDialogData(
                        TextRef.stringRes(R.string.payment_service_credits_method, formatMoney(balance.toMoney())),
                        PaymentMethod.ServiceCredits.toApiPaymentMethod(),
                    )
                }
            )
        }
        // Both loads must succeed; if either fails, the whole list fails and only an error shows.
        // Credits come last in the list.
        return Single.zip(stored, credits) { storedMethods, creditsMethod -> storedMethods + creditsMethod }
    }

    private companion object {
        val STORED_KINDS = setOf(
            ApiPaymentMethod.Summary.Kind.CREDIT_CARD,
            ApiPaymentMethod.Summary.Kind.SEPA_DEBIT,
            ApiPaymentMethod.Summary.Kind.PAYPAL,
        )
    }
}

/** The server's message for a call that failed, else a generic one. */
fun Throwable.userMessage(): TextRef =
    (this as? ApiErrorException)?.error?.userErrorMessage ?: TextRef.stringRes(R.string.common_error_generic)
