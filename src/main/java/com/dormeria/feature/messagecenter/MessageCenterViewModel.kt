/*
 * Turns the shared messages repository into the message center's state and runs its server calls.
 * Every call goes through call, which raises loading, moves the answer to the main thread and
 * lowers loading again on an answer or a failure. The repository publishes any new message list
 * itself, and combineLatest merges that list with the loading flag. Errors surface once each
 * through actionShowError.
 */
package com.dormeria.feature.messagecenter

import androidx.lifecycle.ViewModel
import com.dormeria.R
import com.dormeria.api.models.ApiMessage
import com.dormeria.api.service.Result
import com.dormeria.api.service.userMessage
import com.dormeria.textref.TextRef
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/** The message center: the user's messages from the server; reading one, or all, marks them read there. */
class MessageCenterViewModel @Inject constructor(
    private val messagesRepository: MessagesRepository,
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Starts true, so the first state shows progress until the first call ends.
     */
    private val loading = BehaviorSubject.createDefault(true)
    private val errors = PublishSubject.create<TextRef>()

    /**
     * startWith(emptyList) lets combineLatest emit before the repository has any list, so progress
     * shows at once with no messages.
     */
    val state: Observable<MessageCenterViewState> =
        Observable.combineLatest(loading, messagesRepository.messages.startWith(emptyList<ApiMessage>())) { loading, messages ->
            MessageCenterViewState(loading, messages)
        }.distinctUntilChanged()

    val actionShowError: Observable<TextRef> = errors

    fun refresh() = call(messagesRepository.refresh())

    fun onMessageRead(message: ApiMessage) {
        if (!message.read) call(messagesRepository.markRead(listOf(message.id)))
    }

    /** Marks every message read. */
    fun onSelectAll(messages: List<ApiMessage>) {
        // Only unread ids are sent. For example, three messages with one already read send two
        // ids, and a list with nothing unread sends no request.
        val unread = messages.filterNot { it.read }.map { it.id }
        if (unread.isNotEmpty()) call(messagesRepository.markRead(unread))
    }

    private fun call(request: Single<out Result<*>>) {
        loading.onNext(true)
        disposables += request
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                loading.onNext(false)
                // A Result.Error is an answer from the server and shows its userMessage. A thrown
                // error goes to the second handler and shows the generic message instead.
                if (result is Result.Error) errors.onNext(result.userMessage)
            }, {
                loading.onNext(false)
                errors.onNext(TextRef.stringRes(R.string.common_error_generic))
            })
    }

    override fun onCleared() = disposables.clear()
}
