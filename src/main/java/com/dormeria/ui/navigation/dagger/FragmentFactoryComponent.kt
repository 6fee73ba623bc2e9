/*
 * Dagger component that hands out the FragmentFactory. Its module binds that interface to
 * DefaultFragmentFactory, so callers get the default implementation.
 */
package com.dormeria.ui.navigation.dagger

import com.dormeria.lib.navigator.destination.FragmentFactory
import com.dormeria.ui.navigation.DefaultFragmentFactory
import dagger.Binds
import dagger.Component
import dagger.Module

@Component(modules = [FragmentFactoryModule::class])
interface FragmentFactoryComponent {
    fun fragmentFactory(): FragmentFactory
}

@Module
interface FragmentFactoryModule {
    @Binds
    fun bindFragmentFactory(factory: DefaultFragmentFactory): FragmentFactory
}
