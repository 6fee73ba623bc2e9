/*
 * Emits the store address and version name once, when the bootstrap says this build is below the
 * minimum supported version; otherwise it emits nothing.
 */
package com.dormeria.ui.screens.main

import androidx.lifecycle.ViewModel
import com.dormeria.app.BuildConfig
import com.dormeria.plugins.bootstrap.BootstrapRepository
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/** Tells when the server no longer serves this app version: the store's address and the version to get. */
class OutdatedVersionViewModel @Inject constructor(
    bootstrapRepository: BootstrapRepository,
) : ViewModel() {

    val actionShowVersionUpdate: Observable<Pair<String, String>> = bootstrapRepository.bootstrap
        .toMaybe()
        .flatMap { bootstrap ->
            Maybe.fromCallable {
                // Only a higher minimum triggers, e.g. a minimum of 120 against build 118. A null
                // supportedAppVersion or an equal code yields null, which makes the Maybe complete
                // empty.
                bootstrap.supportedAppVersion
                    ?.takeIf { it.minimumVersionCode > BuildConfig.VERSION_CODE }
                    ?.let { it.storeUrl to it.versionName }
            }
        }
        .onErrorComplete()
        .toObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .share()
}
