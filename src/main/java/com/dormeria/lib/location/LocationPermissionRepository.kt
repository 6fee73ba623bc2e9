/*
 * A singleton store that both location permission actions write and read.
 */
package com.dormeria.lib.location

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional

/**
 * Whether the app may read the device's location, as last checked.
 */
@Singleton
class LocationPermissionRepository @Inject constructor() {

    /**
     * It has no initial value, so current stays absent and subscribers get nothing until the first
     * update.
     */
    private val granted = BehaviorSubject.create<Boolean>()

    /**
     * Repeated equal updates are dropped.
     */
    val locationPermissionGranted: Observable<Boolean> = granted.distinctUntilChanged()

    val current: Optional<Boolean> get() = granted.value.toOptional()

    fun update(isGranted: Boolean) {
        granted.onNext(isGranted)
    }
}
