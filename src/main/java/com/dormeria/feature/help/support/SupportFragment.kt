/*
 * Shows a support menu whose entries come from help data. Each of five contact options (FAQ,
 * email, hotline, SMS, website) appears only when its value is non-blank. A tap first logs a
 * tracking event, then opens a browser, mail client, dialer or SMS app. The screen view is tracked
 * when the view is created, and a back press is tracked before returning false.
 */
package com.dormeria.feature.help.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.dormeria.feature.help.R
import com.dormeria.feature.help.base.BaseHelpData
import com.dormeria.feature.help.base.BaseHelpFragment
import com.dormeria.feature.help.base.BaseHelpItem
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.tracking.track
import com.dormeria.lib.tracking.event.MenuDrawer
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.textref.TextRef
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.utils.extensions.openUrl
import com.dormeria.utils.sendEmail

class SupportFragment : BaseHelpFragment(), BackPressSupport {

    companion object {
        fun newInstance() = SupportFragment()
    }

    /**
     * The title is set again on every call.
     */
    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar.apply {
            title = getString(R.string.nav_item_support)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, so the screen event is logged each time the view is
        // created again, not once per fragment instance.
        track(Screen.Support)
    }

    /**
     * Items are added in a fixed order: FAQ, email, hotline, SMS, website. If all five values are
     * null or blank, the returned list is empty.
     */
    override fun buildMenuItems(data: BaseHelpData): List<BaseHelpItem> {
        val menuItems = mutableListOf<BaseHelpItem>()

        // isNullOrBlank drops null, "" and whitespace such as "   ", so helpUrl = " " adds no FAQ
        // item. The safe call after takeIf hands a non-null String into let, which the click
        // lambda captures.
        data.helpUrl.takeIf { !it.isNullOrBlank() }?.let { helpUrl ->
            menuItems.add(
                BaseHelpItem(
                    drawableRes = R.drawable.ic_info_outline,
                    stringRes = R.string.nav_item_faq,
                    onClick = {
                        track(MenuDrawer.Support.QaCtaTap)
                        context?.openUrl(helpUrl)
                    }
                )
            )
        }

        data.supportEmail.takeIf { !it.isNullOrBlank() }?.let { supportEmail ->
            menuItems.add(
                BaseHelpItem(
                    drawableRes = R.drawable.ic_mail,
                    stringRes = R.string.nav_item_email_support,
                    onClick = {
                        track(MenuDrawer.Support.MailCtaTap)
                        draftFeedbackMail(supportEmail)
                    }
                )
            )
        }

        data.supportPhoneNumber.takeIf { !it.isNullOrBlank() }?.let { supportPhoneNumber ->
            menuItems.add(
                BaseHelpItem(
                    drawableRes = R.drawable.ic_call,
                    stringRes = R.string.nav_item_support_hotline,
                    onClick = {
                        track(MenuDrawer.Support.HotlineCtaTap)
                        dialPhoneNumber(supportPhoneNumber)
                    }
                )
            )
        }

        data.smsSupportPhoneNumber.takeIf { !it.isNullOrBlank() }?.let { smsSupportPhoneNumber ->
            menuItems.add(
                BaseHelpItem(
                    drawableRes = R.drawable.ic_message,
                    stringRes = R.string.nav_item_sms_support,
                    onClick = {
                        track(MenuDrawer.Support.SmsCtaTap)
                        smsPhoneNumber(smsSupportPhoneNumber)
                    }
                )
            )
        }

        data.supportWebsiteUrl.takeIf { !it.isNullOrBlank() }?.let { supportWebsiteUrl ->
            menuItems.add(
                BaseHelpItem(
                    drawableRes = R.drawable.ic_link,
                    stringRes = R.string.nav_item_support_website,
                    onClick = {
                        track(MenuDrawer.Support.WebsiteCtaTap)
                        context?.openUrl(supportWebsiteUrl)
                    }
                )
            )
        }

        return menuItems
    }

    /**
     * The subject is a string resource formatted with the service name resource as its argument.
     * Both stay TextRef values here instead of being resolved to strings.
     */
    private fun draftFeedbackMail(supportEmail: String) {
        sendEmail(
            from = this,
            emailAddress = TextRef.string(supportEmail),
            subject = TextRef.stringRes(
                R.string.feedback_email_subject,
                TextRef.stringRes(R.string.service_name)
            ),
            titleText = TextRef.stringRes(R.string.feedback_email_intent_title),
            exceptionHandler = { exception ->
                if (Logger.isLoggable(Severity.WARN)) {
                    // Logged only when WARN is enabled. The snackbar below is shown on every
                    // exception either way.
                    Logger.logWarn(this@SupportFragment, "No email client installed", exception)
                }
                showSnackbar(
                    text = TextRef.stringRes(R.string.common_email_client_missing),
                    dismissText = TextRef.stringRes(R.string.common_ok)
                )
            },
        )
    }

    private fun dialPhoneNumber(phoneNumber: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
        // number is concatenated into the "tel:" string as it is.
        val intent = Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:$phoneNumber")
        }
        startActivity(intent)
    }

    private fun smsPhoneNumber(phoneNumber: String) {
        // Uri.fromParts encodes the number as the scheme-specific part of an "sms" URI. This
        // differs from the string concatenation used for the dialer.
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.fromParts("sms", phoneNumber, null),
        )
        startActivity(intent)
    }

    /**
     * `also` runs the tracking call first, and the function always returns false.
     */
    override fun onBackPressed(): Boolean = false.also {
        track(MenuDrawer.Support.BackCtaTap)
    }
}
