/*
 * Loads the signed-in user and the bootstrap's support email together, turns them into one
 * ViewState, and runs the account deletion. The state sits in a BehaviorSubject seeded with a
 * default ViewState, so the screen starts in loading and a new subscriber gets the latest value.
 * Errors go through a PublishSubject, so an error sent while nobody listens is lost. Both calls
 * deliver on the main thread and end when the view model is cleared.
 */
package com.dormeria.ui.screens.account.manage

import androidx.lifecycle.ViewModel
import com.dormeria.R
import com.dormeria.api.models.ApiBootstrap
import com.dormeria.api.models.ApiUser
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.userMessage
import com.dormeria.api.service.Result
import com.dormeria.plugins.authorization.UserAuthRepository
import com.dormeria.plugins.bootstrap.BootstrapRepository
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.account.manage.actions.ConcessionaryFare
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import se.gustavkarlsson.koptional.optionalOf

/**
 * The account screen: the signed-in user's details from the server, where to apply for a
 * concessionary fare, and the deletion of the account, which signs the user out.
 */
class ManageAccountViewModel @Inject constructor(
    private val iokiService: IokiService,
    private val bootstrapRepository: BootstrapRepository,
    private val userAuthRepository: UserAuthRepository,
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val viewState = BehaviorSubject.createDefault(ViewState())
    private val errors = PublishSubject.create<TextRef>()

    /**
     * Equal states are dropped (data class equality), so a reload returning the same details
     * causes no redraw.
     */
    val state: Observable<ViewState> = viewState.distinctUntilChanged()

    val actionShowError: Observable<TextRef> = errors

    /** Loads the user's details again, e.g. when the screen comes back into view. */
    fun refresh() {
        // The support email is wrapped in an optional because RxJava streams cannot carry null.
        // zip waits for both sources, so a failing bootstrap fails the whole load with the generic
        // text even when the user loaded. A Result.Error is a server answer and shows its own
        // message; a thrown failure reaches the second callback and shows the generic text.
        disposables += Single.zip(iokiService.getUser(), bootstrapRepository.bootstrap.map { it.toOptionalSupportEmail() }) { user, email -> user to email }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (result, supportEmail) ->
                when (result) {
                    is Result.Success -> viewState.onNext(result.data.toViewState(supportEmail.value))
                    is Result.Error -> errors.onNext(result.userMessage)
                }
            }, { errors.onNext(TextRef.stringRes(R.string.common_error_generic)) })
    }

    /** Deletes the account on the server, then signs the user out. */
    fun onDeleteUser() {
        // Snapshot taken before the loading flag is set. Every outcome restores it, so the spinner
        // ends whether the deletion worked or not.
        val before = viewState.value ?: ViewState()
        viewState.onNext(before.copy(loading = true))
        disposables += iokiService.deleteUser()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                when (result) {
                    is Result.Success -> {
                        viewState.onNext(before)
                        userAuthRepository.setUserAuth(null)
                    }
                    is Result.Error -> {
                        viewState.onNext(before)
                        errors.onNext(result.userMessage)
                    }
                }
            }, {
                viewState.onNext(before)
                errors.onNext(TextRef.stringRes(R.string.common_error_generic))
            })
    }

    override fun onCleared() = disposables.clear()

    /**
     * A null or blank address, such as "  ", becomes the empty optional, so the user is not
     * offered a fare to apply for.
     */
    private fun ApiBootstrap.toOptionalSupportEmail() = optionalOf(supportEmail?.takeIf { it.isNotBlank() })

    /**
     * Names are joined with a space and trimmed, so a missing part leaves no stray space. An
     * applied fare wins over the offer to apply. With neither a fare nor a support address, the
     * fare is null. The confirmation hint needs an address and emailConfirmed exactly false, so a
     * null flag shows no hint.
     */
    private fun ApiUser.toViewState(supportEmail: String?) = ViewState(
        loading = false,
        fullName = "$firstName $lastName".trim(),
        customerId = TextRef.stringRes(R.string.account_customer_id, id),
        phoneNumber = phoneNumber.orEmpty(),
        emailText = email?.let { TextRef.string(it) } ?: TextRef.stringRes(R.string.account_no_email),
        showEmailConfirmationText = email != null && emailConfirmed == false,
        concessionaryFare = concessionaryFare?.let { ConcessionaryFare.Applied(TextRef.string(it.title), it.subtitle?.let(TextRef::string)) }
            ?: supportEmail?.let { ConcessionaryFare.NotApplied(it) },
        showPermissionCenter = true,
    )
}
