/*
 * Keeps the last message list the server sent, for every screen that observes messages. Both
 * refresh and markRead answer with a full list. doOnSuccess stores that list only when the result
 * is Result.Success, so a failed call leaves the list as it was.
 */
package com.dormeria.feature.messagecenter

import com.dormeria.api.models.ApiMessage
import com.dormeria.api.models.ApiMessagesReadRequest
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/** The user's messages as the server answered last; the drawer and the message center share them. */
interface MessagesRepository {
    val messages: Observable<List<ApiMessage>>

    fun refresh(): Single<Result<List<ApiMessage>>>

    fun markRead(ids: List<String>): Single<Result<List<ApiMessage>>>
}

@Singleton
class DefaultMessagesRepository @Inject constructor(
    private val iokiService: IokiService,
) : MessagesRepository {

    /**
     * It has no initial value, so messages emits nothing until the first successful answer. After
     * that, new observers get the latest list at once.
     */
    private val latest = BehaviorSubject.create<List<ApiMessage>>()

    override val messages: Observable<List<ApiMessage>> = latest.distinctUntilChanged()

    override fun refresh() = iokiService.getMessages().doOnSuccess(::keep)

    override fun markRead(ids: List<String>) = iokiService.markMessagesRead(ApiMessagesReadRequest(ids)).doOnSuccess(::keep)

    private fun keep(result: Result<List<ApiMessage>>) {
        if (result is Result.Success) latest.onNext(result.data)
    }
}
