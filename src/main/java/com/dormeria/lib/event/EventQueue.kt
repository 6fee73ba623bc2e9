/*
 * Buffers events in a deque while nobody subscribes and replays them, in order, to the next
 * subscriber; one lock on this queue guards both paths.
 */
package com.dormeria.lib.event

import io.reactivex.Observable

/**
 * Keeps events until a listener takes them: a screen that is away (rotating, or not yet shown)
 * gets them when it listens again. Each event goes to the latest listener once.
 */
class EventQueue<T : Any> {
    private val pending = ArrayDeque<T>()
    private var listener: ((T) -> Unit)? = null

    val events: Observable<T> = Observable.create { emitter ->
        val onEvent: (T) -> Unit = emitter::onNext
        synchronized(this) {
            listener = onEvent
            // Draining under the lock keeps a concurrent enqueue from overtaking the buffered
            // events.
            while (pending.isNotEmpty()) emitter.onNext(pending.removeFirst())
        }
        // Clears only its own listener, so disposing an older subscription leaves a newer one in
        // place.
        emitter.setCancellable { synchronized(this) { if (listener === onEvent) listener = null } }
    }

    fun enqueue(event: T) = synchronized(this) { listener?.invoke(event) ?: pending.addLast(event) }

    fun accept(event: T) = enqueue(event)
}
