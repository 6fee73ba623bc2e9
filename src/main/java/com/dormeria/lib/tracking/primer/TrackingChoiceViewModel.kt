/*
 * Whenever a signed-in user appears, fetches the user and applies any tracking flag the server
 * holds. Only a null flag yields a Unit asking the screen to show the primer.
 */
package com.dormeria.lib.tracking.primer

import androidx.lifecycle.ViewModel
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.lib.tracking.TrackingProvider
import com.dormeria.plugins.authorization.UserAuthRepository
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * Asks a signed-in user whose tracking choice is not known yet to make it (the tracking primer);
 * a choice the server knows decides where events go.
 */
class TrackingChoiceViewModel @Inject constructor(
    iokiService: IokiService,
    userAuthRepository: UserAuthRepository,
    trackingProvider: TrackingProvider,
) : ViewModel() {

    /**
     * Signed-out emissions are dropped. A new sign-in cancels the pending fetch for the previous
     * one through switchMapMaybe.
     */
    val actionShowTrackingPrimer: Observable<Unit> = userAuthRepository.userAuth
        .filter { it.isPresent }
        .switchMapMaybe {
            iokiService.getUser()
                .flatMapMaybe { user ->
                    if (user !is Result.Success) return@flatMapMaybe Maybe.empty()
                    user.data.tracking?.let(trackingProvider::setTrackingGranted)
                    if (user.data.tracking == null) Maybe.just(Unit) else Maybe.empty()
                }
                .onErrorComplete()
        }
        .observeOn(AndroidSchedulers.mainThread())
        .share()
}
