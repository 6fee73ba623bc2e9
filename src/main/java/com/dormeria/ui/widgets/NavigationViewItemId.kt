/*
 * Lists the drawer's entries with their title strings. DrawerNavigationView builds one row per
 * entry in declaration order, so reordering entries here reorders the drawer.
 */
package com.dormeria.ui.widgets

import androidx.annotation.StringRes
import com.dormeria.R

/** The items of the navigation drawer, in their order. */
enum class NavigationViewItemId(@StringRes val title: Int) {
    BOOKED_RIDES(R.string.nav_item_booked_rides),
    PROMOS(R.string.nav_item_promos),
    PAYMENT(R.string.nav_item_payment),
    REFERRALS(R.string.nav_item_referrals),
    SUPPORT(R.string.nav_item_support),
    ACCOUNT(R.string.nav_item_account),
    MESSAGE_CENTER(R.string.nav_item_message_center),
}
