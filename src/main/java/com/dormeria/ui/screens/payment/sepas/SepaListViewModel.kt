/*
 * Loads the user's SEPA mandates together with the support address, and exposes the list, loading
 * state, errors and one-off actions as streams. An item's overflow builds its actions at tap time
 * from the stored address, so a reload changes what later taps offer. Deleting goes through a
 * confirmation dialog, and a successful delete reloads the list.
 */
package com.dormeria.ui.screens.payment.sepas

import androidx.lifecycle.ViewModel
import com.dormeria.R
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.userMessage
import com.dormeria.api.service.Result
import com.dormeria.domain.payment.actions.util.toPaymentMethod
import com.dormeria.domain.payment.models.PaymentMethod
import com.dormeria.plugins.bootstrap.BootstrapRepository
import com.dormeria.textref.TextRef
import com.dormeria.ui.utils.CallableTextIconItem
import com.dormeria.ui.utils.CallableTextItem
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
 * The user's SEPA mandates from the server. Each one's overflow offers a mandate request by email
 * to the provider's support address (when it has one) and deletion after a confirmation.
 */
class SepaListViewModel @Inject constructor(
    private val iokiService: IokiService,
    private val bootstrapRepository: BootstrapRepository,
) : ViewModel() {

    /** The mandate request's recipient and text. */
    data class EmailData(val address: TextRef, val body: TextRef)

    private val disposables = CompositeDisposable()
    private val sepas = BehaviorSubject.create<List<PaymentMethod.SepaDebit>>()
    private val loading = BehaviorSubject.createDefault(false)
    private val errors = PublishSubject.create<RetryableError<Unit>>()
    private val sepaActions = PublishSubject.create<List<CallableTextIconItem>>()
    private val emails = PublishSubject.create<EmailData>()
    private val deleteDialogs = PublishSubject.create<CallableTextItem>()
    private val addScreen = PublishSubject.create<Unit>()
    /**
     * Set by each load. It is null when the bootstrap gives no address or only a blank one, which
     * removes the mandate-request action.
     */
    private var supportEmail: String? = null

    val actionShowError: Observable<RetryableError<Unit>> = errors
    /**
     * Each tap emits the actions computed for that mandate at the moment of the tap, not at load
     * time.
     */
    val sepaItems: Observable<List<SepaItem>> = sepas.map { list -> list.map { sepa -> SepaItem(sepa.id, sepa.title) { sepaActions.onNext(actionsFor(sepa)) } } }
    val loadingVisible: Observable<Boolean> = loading.distinctUntilChanged()
    /**
     * The add button shows exactly when no load or delete is running.
     */
    val addSepaVisible: Observable<Boolean> = loading.map { !it }.distinctUntilChanged()
    val actionShowSepaActions: Observable<List<CallableTextIconItem>> = sepaActions
    val actionOpenEmailClient: Observable<EmailData> = emails
    val actionShowDeleteDialog: Observable<CallableTextItem> = deleteDialogs
    val actionOpenAddSepaScreen: Observable<Unit> = addScreen

    init {
        reload()
    }

    fun reload() {
        loading.onNext(true)
        // A failed bootstrap becomes an empty address, so the zip does not fail because of it and
        // the list still loads.
        val email = bootstrapRepository.bootstrap.map { it.supportEmail.orEmpty() }.onErrorReturnItem("")
        disposables += Single.zip(iokiService.getPaymentMethods(), email) { methods, address -> methods to address }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (result, address) ->
                loading.onNext(false)
                // Blank addresses, including the empty fallback above, become null.
                supportEmail = address.takeIf { it.isNotBlank() }
                // Only SepaDebit entries are kept; methods that toPaymentMethod cannot map are
                // dropped first.
                when (result) {
                    is Result.Success -> sepas.onNext(result.data.mapNotNull { it.toPaymentMethod() }.filterIsInstance<PaymentMethod.SepaDebit>())
                    is Result.Error -> errors.onNext(RetryableError(result.userMessage, Unit))
                }
            }, { failed() })
    }

    fun onAddSepaClicked() = addScreen.onNext(Unit)

    /**
     * The request action comes first and only when an address is known; the delete action is
     * always present.
     */
    private fun actionsFor(sepa: PaymentMethod.SepaDebit): List<CallableTextIconItem> = listOfNotNull(
        supportEmail?.let { address ->
            CallableTextIconItem(TextRef.stringRes(R.string.sepa_list_request_mandate), R.drawable.ic_mail) {
                emails.onNext(EmailData(TextRef.string(address), TextRef.stringRes(R.string.sepa_list_request_mandate_email_body, sepa.title)))
            }
        },
        CallableTextIconItem(TextRef.stringRes(R.string.common_delete), 0) {
            // The dialog shows the mandate's title and runs delete only from its own callback.
            deleteDialogs.onNext(CallableTextItem(TextRef.string(sepa.title)) { delete(sepa) })
        },
    )

    private fun delete(sepa: PaymentMethod.SepaDebit) {
        // On success reload sets this to true again, which distinctUntilChanged swallows, and then
        // reload turns it off itself.
        loading.onNext(true)
        disposables += iokiService.deletePaymentMethod(sepa.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                when (result) {
                    is Result.Success -> reload()
                    is Result.Error -> {
                        loading.onNext(false)
                        errors.onNext(RetryableError(result.userMessage, Unit))
                    }
                }
            }, { failed() })
    }

    /**
     * Shared by reload and delete for errors that are thrown rather than returned as Result.Error.
     * Its retry payload is Unit, and the screen's handler reloads on it.
     */
    private fun failed() {
        loading.onNext(false)
        errors.onNext(RetryableError(TextRef.stringRes(R.string.common_error_generic), Unit))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
