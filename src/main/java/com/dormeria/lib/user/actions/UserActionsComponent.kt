/*
 * A scoped component that depends on BaseComponent and binds DeletePreferencesAction to its
 * default implementation through UserActionsModule.
 */
package com.dormeria.lib.user.actions

import com.dormeria.BaseComponent
import dagger.Binds
import dagger.Component
import dagger.Module
import javax.inject.Scope

/** The actions on the user's data on this device. */
@UserActionsScope
@Component(dependencies = [BaseComponent::class], modules = [UserActionsModule::class])
interface UserActionsComponent {
    fun deletePreferencesAction(): DeletePreferencesAction
}

@Module
internal interface UserActionsModule {
    /**
     * Lets Dagger supply the constructor-injected default wherever the interface is requested.
     */
    @Binds
    fun deletePreferencesAction(action: DefaultDeletePreferencesAction): DeletePreferencesAction
}

@Scope
annotation class UserActionsScope
