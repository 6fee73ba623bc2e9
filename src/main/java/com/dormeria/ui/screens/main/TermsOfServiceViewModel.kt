/*
 * Emits once per sign-in, on the main thread, when the user's accepted terms version trails the
 * bootstrap's current one.
 */
package com.dormeria.ui.screens.main

import androidx.lifecycle.ViewModel
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.plugins.authorization.UserAuthRepository
import com.dormeria.plugins.bootstrap.BootstrapRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/** Asks the signed-in user to accept the terms of service when they changed since the last accept. */
class TermsOfServiceViewModel @Inject constructor(
    iokiService: IokiService,
    bootstrapRepository: BootstrapRepository,
    userAuthRepository: UserAuthRepository,
) : ViewModel() {

    /**
     * Signed-out values are dropped, and switchMapMaybe cancels a check that is still running when
     * the auth changes.
     */
    val actionShowTermsOfServiceUpdated: Observable<Unit> = userAuthRepository.userAuth
        .filter { it.isPresent }
        .switchMapMaybe {
            // Bootstrap and user load together. A missing accepted version counts as 0, so null
            // against 3 asks; failed results and errors emit nothing.
            bootstrapRepository.bootstrap.zipWith(iokiService.getUser()) { bootstrap, user -> bootstrap to user }
                .filter { (bootstrap, user) ->
                    user is Result.Success && (user.data.acceptedTermsOfServiceVersion ?: 0) < bootstrap.termsOfServiceVersion
                }
                .map { }
                .onErrorComplete()
        }
        .observeOn(AndroidSchedulers.mainThread())
        .share()
}
