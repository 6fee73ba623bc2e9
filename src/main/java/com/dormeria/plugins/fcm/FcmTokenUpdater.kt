/*
 * Combines the auth stream with the registration state and reacts to every change in either;
 * resetTokenError is a one-off retry that reads the state once.
 */
package com.dormeria.plugins.fcm

import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.plugins.authorization.UserAuthRepository
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps this device's push token registered with the server for the signed-in user: from the
 * app's start on it registers whenever a user is signed in and the registration doesn't hold,
 * drops the registration on logout, and resetTokenError retries one that failed.
 */
@Singleton
class FcmTokenUpdater @Inject constructor(
    private val repository: FcmTokenStateRepository,
    private val userAuthRepository: UserAuthRepository,
) {

    private var disposable: Disposable? = null

    fun start() {
        // Repeat calls keep the one subscription.
        if (disposable != null) return
        if (Logger.isLoggable(Severity.INFO)) Logger.logInfo(this, "FCM token registration started")
        // combineLatest waits until both streams have emitted, then fires on each emission of
        // either.
        disposable = Observables.combineLatest(userAuthRepository.userAuth, repository.state)
            .subscribe { (userAuth, state) ->
                val invalid = state == State.NotRegistered(Reason.INVALID)
                when {
                    // Only INVALID triggers a registration here; ERROR waits for resetTokenError.
                    userAuth.isPresent && invalid -> repository.registerToken()
                    // Signed out with the state Registered or NotRegistered(ERROR) invalidates the
                    // registration; Registering is left as is.
                    !userAuth.isPresent && !invalid && state != State.Registering -> repository.invalidateTokenRegistration()
                }
            }
    }

    fun resetTokenError() {
        // take(1) handles only the first state it receives, so each call registers at most once.
        repository.state.take(1)
            .filter { it == State.NotRegistered(Reason.ERROR) && userAuthRepository.userAuthValue != null }
            .subscribe { repository.registerToken() }
    }
}
