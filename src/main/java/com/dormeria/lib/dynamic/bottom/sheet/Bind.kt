/*
 * Subscribes with only a value consumer and files the subscription in the given
 * CompositeDisposable.
 */
package com.dormeria.lib.dynamic.bottom.sheet

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

/** Delivers [source]'s values to [consumer] until [disposables] are cleared with the content. */
fun <T : Any> bind(source: Observable<T>, disposables: CompositeDisposable, consumer: (T) -> Unit) {
    // If the CompositeDisposable is already disposed, it disposes this subscription at once.
    disposables += source.subscribe(consumer)
}
