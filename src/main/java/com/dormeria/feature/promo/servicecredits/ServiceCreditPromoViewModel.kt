/*
 * Sends a promo code to the server and reports the outcome on the two streams the dialog binds.
 * After mapResultOrError and a switch to the main thread, success emits done. An error is turned
 * into text by userMessage and emitted on actionShowError.
 */
package com.dormeria.feature.promo.servicecredits

import com.dormeria.api.models.ApiPromoCodeRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.mapResultOrError
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.AutoDisposingViewModel
import com.dormeria.ui.screens.payment.userMessage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/** Sends promo codes to the server; an accepted one adds its credit to the user's balance. */
class ServiceCreditPromoViewModel @Inject constructor(
    private val iokiService: IokiService,
) : AutoDisposingViewModel() {

    private val done = PublishSubject.create<Unit>()
    private val errors = PublishSubject.create<TextRef>()

    val actionDone: Observable<Unit> = done
    val actionShowError: Observable<TextRef> = errors

    fun redeem(code: String) {
        // Every call starts its own request, and each subscription is held in disposables.
        disposables += iokiService.redeemPromoCode(ApiPromoCodeRequest(code))
            .mapResultOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done.onNext(Unit) }, { errors.onNext(it.userMessage()) })
    }
}
