/*
 * Chooses which announcement to show from two sources: server announcements loaded on each
 * onRefresh, and notifications sent at any time through NotificationSender. Both pass through
 * show, which emits on actionNotify only while nothing is shown and only what the dismissed
 * repository does not hold. onDismiss records the dismissal and frees the slot.
 */
package com.dormeria.ui.screens.main

import androidx.lifecycle.ViewModel
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.feature.ride.creation.utils.toNotification
import com.dormeria.lib.notifications.DismissedNotificationsRepository
import com.dormeria.lib.notifications.Notification
import com.dormeria.lib.notifications.NotificationSender
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/**
 * Shows the operator's announcements one at a time: on each refresh, and as the app's screens send
 * them (NotificationSender), the first one that is neither dismissed nor on screen.
 */
class GlobalNotificationsViewModel @Inject constructor(
    private val iokiService: IokiService,
    private val dismissed: DismissedNotificationsRepository,
    notificationSender: NotificationSender,
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val notify = PublishSubject.create<Notification>()
    /**
     * Set when a notification is emitted and cleared only by onDismiss; while it is set, every
     * other candidate is dropped rather than queued, and it comes back only if it is offered
     * again.
     */
    private var shown: Notification? = null

    val actionNotify: Observable<Notification> = notify

    init {
        disposables += notificationSender.notifications
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { show(listOf(it)) }
    }

    fun onRefresh() {
        // A non-success result counts as an empty list, so nothing is shown.
        disposables += iokiService.getAnnouncements()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> show((result as? Result.Success)?.data.orEmpty().map { it.toNotification() }) }
    }

    private fun show(notifications: List<Notification>) {
        // Only the first undismissed entry is a candidate; e.g. [a, b] with a dismissed offers b.
        val next = notifications.firstOrNull { !dismissed.isDismissed(it) }
        if (next != null && shown == null) {
            shown = next
            notify.onNext(next)
        }
    }

    fun onDismiss(notification: Notification) {
        dismissed.dismiss(notification)
        shown = null
    }

    override fun onCleared() = disposables.clear()
}
