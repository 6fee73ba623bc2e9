/*
 * Backs the location rationale screen, which either has the system ask for fine and coarse
 * location or lets the user put it off, and signals completion either way. requestPermission
 * registers a launcher and launches it. The launcher's callback unregisters it, runs
 * refreshLocationPermissionAction and enqueues on completed, and it ignores the result map. The
 * factory builds the model from LocationComponent's action, whatever class is requested.
 */
package com.dormeria.ui.screens.permissions

import android.Manifest
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dormeria.lib.event.EventQueue
import com.dormeria.lib.location.LocationComponent
import com.dormeria.lib.location.actions.RefreshLocationPermissionAction
import io.reactivex.Observable

/** Why the app asks for the device's location: the system's request for it, or not now. */
class PermissionRationaleViewModel(
    private val refreshLocationPermissionAction: RefreshLocationPermissionAction,
) : ViewModel() {

    private val completed = EventQueue<Unit>()

    /** The user answered the system's request, or put it off. */
    val onPermissionCompleted: Observable<Unit> = completed.events

    /** Asks the system; the answer, whichever it is, is checked again for the whole app. */
    fun requestPermission(activity: FragmentActivity) {
        // lateinit lets the callback unregister the very launcher it belongs to. A registry
        // launcher made without a lifecycle owner stays registered until unregister is called.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(REQUEST_KEY, ActivityResultContracts.RequestMultiplePermissions()) {
            launcher.unregister()
            refreshLocationPermissionAction()
            completed.enqueue(Unit)
        }
        launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    fun onLaterClicked() = completed.enqueue(Unit)

    private companion object {
        const val REQUEST_KEY = "location_permission"
    }
}

class PermissionRationaleViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PermissionRationaleViewModel(LocationComponent.getInstance().refreshLocationPermissionAction()) as T
}
