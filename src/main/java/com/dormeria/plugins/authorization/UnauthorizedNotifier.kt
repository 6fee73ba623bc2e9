/*
 * Relays each session refusal as a Unit signal; a PublishSubject replays nothing, so only
 * subscribers present at the call hear it.
 */
package com.dormeria.plugins.authorization

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

/** Tells when the server refused the signed-in user's session (HTTP 401). */
@Singleton
class UnauthorizedNotifier @Inject constructor() {

    private val subject = PublishSubject.create<Unit>()

    val unauthorized: Observable<Unit> = subject

    fun notifyUnauthorized() = subject.onNext(Unit)
}
