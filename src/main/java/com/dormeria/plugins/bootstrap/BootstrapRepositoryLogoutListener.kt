/*
 * Runs a given action whenever the signed-in state turns from present to absent.
 */
package com.dormeria.plugins.bootstrap

import com.dormeria.plugins.authorization.UserAuthRepository

interface BootstrapRepositoryLogoutListener {
    fun setLogoutAction(action: () -> Unit)
}

/**
 * Runs the action each time the signed-in user signs out.
 */
class UserAuthLogoutListener(
    private val userAuthRepository: UserAuthRepository,
) : BootstrapRepositoryLogoutListener {
    override fun setLogoutAction(action: () -> Unit) {
        // skip(1) drops the replayed current state, so starting signed out fires nothing;
        // distinctUntilChanged lets only a present-to-absent change through.
        userAuthRepository.userAuth
            .map { it.isPresent }
            .distinctUntilChanged()
            .skip(1)
            .filter { signedIn -> !signedIn }
            .subscribe { action() }
    }
}
