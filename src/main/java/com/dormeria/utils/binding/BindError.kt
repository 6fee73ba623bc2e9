package com.dormeria.utils.binding

import com.dormeria.R
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.IokiFragment
import io.reactivex.Observable

/** An error to show, with the event that tries again what failed. */
data class RetryableError<E>(val text: TextRef, val retryEvent: E)

/** Shows each error as a snackbar whose retry action hands its event to [onRetry]. */
fun <E> IokiFragment<*>.bindError(source: Observable<RetryableError<E>>, onRetry: (E) -> Unit) =
    bind(source) { error ->
        showSnackbar(
            text = error.text,
            dismissText = TextRef.stringRes(R.string.common_retry),
            dismissAction = { onRetry(error.retryEvent) },
        )
    }
