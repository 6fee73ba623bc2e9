package com.dormeria.utils.extensions

import io.reactivex.Observable

/** Maps each item and drops those that map to null. */
fun <T, R : Any> Observable<T>.mapNotNull(mapper: (T) -> R?): Observable<R> =
    concatMapIterable { listOfNotNull(mapper(it)) }
