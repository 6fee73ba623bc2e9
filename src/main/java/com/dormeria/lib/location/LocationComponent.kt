/*
 * Lets code outside injection, Java included through @JvmStatic, get the refresh action from
 * BaseComponent.instance.
 */
package com.dormeria.lib.location

import com.dormeria.BaseComponent
import com.dormeria.lib.location.actions.RefreshLocationPermissionAction

interface LocationComponent {

    fun refreshLocationPermissionAction(): RefreshLocationPermissionAction

    companion object {
        @JvmStatic
        fun getInstance(): LocationComponent = BaseComponent.instance
    }
}
