/*
 * Relays notifications through a hot subject: send pushes one to whoever is subscribed to
 * notifications at that moment, and nothing is replayed to later subscribers.
 */
package com.dormeria.lib.notifications

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

/** Hands announcements to the main screen, which shows them one at a time. */
@Singleton
class NotificationSender @Inject constructor() {
    private val subject = PublishSubject.create<Notification>()

    val notifications: Observable<Notification> = subject

    fun send(notification: Notification) = subject.onNext(notification)
}
