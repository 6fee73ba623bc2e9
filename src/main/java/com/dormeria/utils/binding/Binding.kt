/*
 * Subscribes at once and disposes on the matching ON_DESTROY, so callers never hold the
 * Disposable; both bind functions end in the first.
 */
package com.dormeria.utils.binding

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable

/**
 * Delivers [source]'s values to [consumer] until [owner] is destroyed. A fragment with a view
 * binds to its view's lifecycle.
 */
fun <T> bind(owner: LifecycleOwner, source: Observable<T>, consumer: (T) -> Unit) {
    // A fragment's view lifecycle ends at onDestroyView, so values stop before its views go; a
    // fragment without a view uses its own lifecycle.
    val lifecycle = ((owner as? Fragment)?.takeIf { it.view != null }?.viewLifecycleOwner ?: owner).lifecycle
    // A destroyed lifecycle sends no further ON_DESTROY, so a subscription made now would never be
    // disposed.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
    val disposable = source.subscribe(consumer)
    lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                disposable.dispose()
                lifecycle.removeObserver(this)
            }
        }
    })
}

/**
 * Otherwise both functions would compile to the same static bind signature.
 */
@JvmName("bindTo")
fun <T> LifecycleOwner.bind(source: Observable<T>, consumer: (T) -> Unit) = bind(this, source, consumer)
