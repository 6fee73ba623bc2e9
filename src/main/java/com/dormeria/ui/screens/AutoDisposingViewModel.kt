/*
 * Base for view models that keep their Rx subscriptions in one container tied to the view model's
 * lifetime.
 */
package com.dormeria.ui.screens

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * A view model whose [disposables] are disposed when it is cleared.
 */
abstract class AutoDisposingViewModel : ViewModel() {
    protected val disposables = CompositeDisposable()

    override fun onCleared() {
        // Disposed before the base clean-up. After this, a disposed CompositeDisposable disposes
        // anything added to it at once.
        disposables.dispose()
        super.onCleared()
    }
}
