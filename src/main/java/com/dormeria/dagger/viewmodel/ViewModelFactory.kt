/*
 * Looks up a view model's provider by its exact class, in a map the graph fills through
 * ViewModelKey bindings, and gets a fresh instance on each create.
 */
package com.dormeria.dagger.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.MapKey
import javax.inject.Inject
import javax.inject.Provider
import kotlin.reflect.KClass

/** Creates each view model that the graph binds into its map. */
class ViewModelFactory @Inject constructor(
    private val providers: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>,
) : ViewModelProvider.Factory {

    /**
     * The lookup needs the exact class, not a supertype; an unbound class throws
     * IllegalArgumentException instead of returning null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        providers[modelClass]?.get() as T? ?: throw IllegalArgumentException("No view model bound for $modelClass")
}

@MapKey
@Target(AnnotationTarget.FUNCTION)
annotation class ViewModelKey(val value: KClass<out ViewModel>)
