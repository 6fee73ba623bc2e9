/*
 * Answers the permission question on demand, running a fresh check before it reads the shared
 * repository.
 */
package com.dormeria.lib.location.actions

import com.dormeria.lib.location.LocationPermissionRepository
import javax.inject.Inject
import se.gustavkarlsson.koptional.Optional

/** Whether the app may read the device's location, as last checked; absent before the first check. */
interface GetLocationPermissionAction {
    operator fun invoke(): Optional<Boolean>
}

class DefaultGetLocationPermissionAction @Inject constructor(
    private val refreshLocationPermissionAction: RefreshLocationPermissionAction,
    private val repository: LocationPermissionRepository,
) : GetLocationPermissionAction {

    override fun invoke(): Optional<Boolean> {
        // Refreshes first, so the repository holds a current check before it is read; subscribers
        // to the repository also hear any change.
        refreshLocationPermissionAction()
        return repository.current
    }
}
