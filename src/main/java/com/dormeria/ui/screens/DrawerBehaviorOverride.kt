package com.dormeria.ui.screens

/**
 * Default true keeps the drawer enabled; a screen overrides it to change that.
 */
interface DrawerBehaviorOverride {
    /**
     * Whether the drawer layout is enabled while this screen is shown.
     */
    val drawerLayoutEnabled: Boolean
        get() = true
}
