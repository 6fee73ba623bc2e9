/*
 * Sends the user's tracking choice to the server in two steps: it fetches the user for its
 * version, then updates it, and turns the outcome into screen state. busy blocks overlapping
 * requests and disables interaction. retryShown and errors tell the screen what went wrong, and
 * leave closes the screen once the choice is also stored on the device.
 */
package com.dormeria.lib.tracking.primer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormeria.api.models.ApiUserRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.userMessage
import com.dormeria.api.service.Result
import com.dormeria.dagger.component.AppComponent
import com.dormeria.lib.tracking.TrackingProvider
import com.dormeria.plugins.bootstrap.BootstrapRepository
import com.dormeria.textref.TextRef
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/**
 * The user's tracking choice: it goes to the server as the user's tracking flag and, once saved
 * there, decides where events go. A refusal shows the server's message; a failure without an
 * answer, or the server's own failure, offers a retry of the same choice.
 */
class TrackingPrimerViewModel @Inject constructor(
    private val iokiService: IokiService,
    bootstrapRepository: BootstrapRepository,
    private val trackingProvider: TrackingProvider,
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val busy = BehaviorSubject.createDefault(false)
    private val retryShown = BehaviorSubject.createDefault(false)
    private val errors = PublishSubject.create<TextRef>()
    private val leave = PublishSubject.create<Unit>()
    /**
     * The last choice tried, so that a retry resends the same answer.
     */
    private var choice = false

    val actionLeaveScreen: Observable<*> = leave
    val privacyPolicyUrl: Observable<String> = bootstrapRepository.bootstrap.map { it.privacyPolicyUrl }
        .filter { it.isNotBlank() }.onErrorComplete().toObservable().observeOn(AndroidSchedulers.mainThread())
    val isInteractionEnabled: Observable<Boolean> = busy.map { !it }.distinctUntilChanged()
    val actionShowError: Observable<TextRef> = errors
    val isRetryShown: Observable<Boolean> = retryShown.distinctUntilChanged()

    fun onGrantClicked() = choose(true)

    fun onNoClicked() = choose(false)

    fun onRetryClicked() = choose(choice)

    private fun choose(granted: Boolean) {
        // Ignores taps while a request runs; busy is reset only when the result arrives.
        if (busy.value == true) return
        choice = granted
        busy.onNext(true)
        retryShown.onNext(false)
        disposables += iokiService.getUser()
            .flatMap { user ->
                if (user is Result.Success) iokiService.updateUser(ApiUserRequest(user.data.version, tracking = granted)) else Single.just(user)
            }
            .onErrorReturn { Result.Error.Generic(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                busy.onNext(false)
                when {
                    result is Result.Success -> {
                        // Stored on the device only after the server accepted the choice.
                        trackingProvider.setTrackingGranted(granted)
                        leave.onNext(Unit)
                    }
                    // A client error, for example status 422, shows the server's message. Status
                    // 500 and above, and any other failure, offer a retry instead.
                    result is Result.Error.Api && result.httpStatusCode < 500 ->
                        errors.onNext(result.userMessage)
                    else -> retryShown.onNext(true)
                }
            }
    }

    /**
     * Drops a pending request when the view model is cleared, so its result is never handled.
     */
    override fun onCleared() = disposables.clear()
}

/**
 * Delegates to the app component's view model factory, so the screen can obtain this view model
 * without being injected.
 */
class TrackingPrimerViewModelFactory : ViewModelProvider.Factory by AppComponent.getInstance().viewModelFactory
