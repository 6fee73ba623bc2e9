/*
 * A thin wrapper over a PublishSubject whose instances come only from create(); publish and accept
 * are the same call.
 */
package com.dormeria.lib.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Hands each event to whoever listens at that moment; an event nobody listens to is lost. */
class EventPublisher<T : Any> private constructor() {
    private val subject = PublishSubject.create<T>()

    val events: Observable<T> = subject

    /**
     * PublishSubject delivers to current subscribers on the caller's thread before returning.
     */
    fun publish(event: T) = subject.onNext(event)

    fun accept(event: T) = publish(event)

    companion object {
        fun <T : Any> create() = EventPublisher<T>()
    }
}
