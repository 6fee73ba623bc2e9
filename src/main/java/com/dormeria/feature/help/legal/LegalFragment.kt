/*
 * Supplies the legal section of the help screens: a titled toolbar, a screen-view tracking event,
 * and two menu items. Each item logs its own tap event and then opens the terms-of-service or
 * privacy-policy URL taken from the given BaseHelpData. Back presses are tracked as well.
 */
package com.dormeria.feature.help.legal

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.dormeria.feature.help.R
import com.dormeria.feature.help.base.BaseHelpData
import com.dormeria.feature.help.base.BaseHelpFragment
import com.dormeria.feature.help.base.BaseHelpItem
import com.dormeria.lib.tracking.event.MenuDrawer
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.utils.extensions.openUrl

class LegalFragment : BaseHelpFragment(), BackPressSupport {

    /**
     * The title is set again each time the getter runs, because apply runs on every access.
     */
    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar.apply { title = getString(R.string.nav_item_legal) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        track(Screen.Legal)
    }

    override fun buildMenuItems(data: BaseHelpData): List<BaseHelpItem> = buildList {
        add(
            BaseHelpItem(
                drawableRes = R.drawable.ic_info_outline,
                stringRes = R.string.nav_item_terms_of_service
            ) {
                track(MenuDrawer.Legal.TosCtaTap)
                // With no context, as when the fragment is detached, the tap is still tracked but
                // no URL opens.
                context?.openUrl(data.termsOfServiceUrl)
            }
        )
        add(
            BaseHelpItem(
                drawableRes = R.drawable.ic_lock,
                stringRes = R.string.nav_item_privacy_policy
            ) {
                track(MenuDrawer.Legal.PrivacyCtaTap)
                context?.openUrl(data.privacyPolicyUrl)
            }
        )
    }

    /**
     * Tracks the back tap, then returns false whatever the tracking call returns, because let
     * discards that result.
     */
    override fun onBackPressed(): Boolean = track(MenuDrawer.Legal.BackCtaTap).let { false }

    companion object {

        fun newInstance(): LegalFragment = LegalFragment()
    }
}
