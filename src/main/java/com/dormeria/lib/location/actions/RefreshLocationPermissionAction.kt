/*
 * Writes the current location permission result into the shared repository.
 */
package com.dormeria.lib.location.actions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.dormeria.lib.location.LocationPermissionRepository
import javax.inject.Inject

/**
 * Checks the location permission again, for example after the user came back from the settings.
 */
interface RefreshLocationPermissionAction {
    operator fun invoke()
}

class DefaultRefreshLocationPermissionAction @Inject constructor(
    private val context: Context,
    private val repository: LocationPermissionRepository,
) : RefreshLocationPermissionAction {

    override fun invoke() {
        // Only ACCESS_FINE_LOCATION is checked, so a coarse-only grant is stored as false; the
        // repository passes on only changed values.
        repository.update(
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )
    }
}
