/*
 * A base for help screens: it reads the server's bootstrap, copies its help fields into
 * BaseHelpData and asks the subclass for the rows to show. Each row is an icon, a text and a click
 * action, and subclasses choose which rows exist.
 */
package com.dormeria.feature.help.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dormeria.BaseComponent
import com.dormeria.api.models.ApiBootstrap
import com.dormeria.feature.help.databinding.FragmentSubMenuBinding
import com.dormeria.feature.help.databinding.SubMenuItemBinding
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.binding.bind
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

data class BaseHelpItem(
    @DrawableRes val drawableRes: Int,
    @StringRes val stringRes: Int,
    val onClick: () -> Unit,
)

/** The operator's help and legal addresses, as the server's bootstrap gives them. */
data class BaseHelpData(
    val termsOfServiceUrl: String,
    val privacyPolicyUrl: String,
    val helpUrl: String?,
    val supportEmail: String?,
    val supportPhoneNumber: String?,
    val smsSupportPhoneNumber: String?,
    val supportWebsiteUrl: String?,
)

/**
 * A screen that lists menu items, one row each, built from the operator's help data.
 */
abstract class BaseHelpFragment : IokiFragment<FragmentSubMenuBinding>() {

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentSubMenuBinding =
        FragmentSubMenuBinding::inflate

    /**
     * Called each time help data arrives; the nullable fields may be missing, so a subclass
     * decides whether to add a row for them.
     */
    abstract fun buildMenuItems(data: BaseHelpData): List<BaseHelpItem>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the server's data there is nothing to list: the menu stays empty.
        val helpData = BaseComponent.instance.bootstrapRepository().bootstrap
            .map { it.toHelpData() }
            .observeOn(AndroidSchedulers.mainThread())
            .toObservable()
            .onErrorResumeNext(Observable.empty())
        // Rows are rebuilt on each emission: the old views are removed, then one view per item is
        // inflated into the container.
        bind(helpData) { data ->
            binding.menuItems.removeAllViews()
            buildMenuItems(data).forEach { item ->
                SubMenuItemBinding.inflate(layoutInflater, binding.menuItems, true).root.apply {
                    setText(item.stringRes)
                    // Uses the relative start side, so the icon sits on the left in left-to-right
                    // layouts and on the right in right-to-left ones.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(item.drawableRes, 0, 0, 0)
                    setOnClickListener { item.onClick() }
                }
            }
        }
    }

    /**
     * Copies field for field; the terms and privacy URLs are never null, while the rest may be
     * absent.
     */
    private fun ApiBootstrap.toHelpData() = BaseHelpData(
        termsOfServiceUrl = termsOfServiceUrl,
        privacyPolicyUrl = privacyPolicyUrl,
        helpUrl = helpUrl,
        supportEmail = supportEmail,
        supportPhoneNumber = supportPhoneNumber,
        smsSupportPhoneNumber = smsSupportPhoneNumber,
        supportWebsiteUrl = supportWebsiteUrl,
    )
}
