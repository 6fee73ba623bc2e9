/*
 * Turns server rejections and sign-outs into two screen events delivered on the main thread.
 */
package com.dormeria.ui.screens.main

import androidx.lifecycle.ViewModel
import com.dormeria.plugins.authorization.UnauthorizedNotifier
import com.dormeria.plugins.authorization.UserAuthRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * When the server refuses the signed-in user's session, the user is signed out and told so; whenever
 * no user is signed in, the sign-in is asked for.
 */
class UserUnauthorizedViewModel @Inject constructor(
    userAuthRepository: UserAuthRepository,
    unauthorizedNotifier: UnauthorizedNotifier,
) : ViewModel() {

    /**
     * Ignores rejections once the user is signed out, so a burst of them signs out and warns only
     * once; share runs the sign-out once for all observers.
     */
    val actionShowErrorMessage: Observable<Unit> = unauthorizedNotifier.unauthorized
        .filter { userAuthRepository.userAuthValue != null }
        .doOnNext { userAuthRepository.setUserAuth(null) }
        .observeOn(AndroidSchedulers.mainThread())
        .share()

    /**
     * Emits when auth becomes absent, including at start; distinctUntilChanged keeps repeated
     * empty values from reopening the sign-in.
     */
    val actionShowLoginScreen: Observable<Unit> = userAuthRepository.userAuth
        .map { it.isPresent }
        .distinctUntilChanged()
        .filter { signedIn -> !signedIn }
        .map { }
        .observeOn(AndroidSchedulers.mainThread())
}
