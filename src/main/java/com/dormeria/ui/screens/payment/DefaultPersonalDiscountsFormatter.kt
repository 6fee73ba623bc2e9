/*
 * Turns personal discounts from the API into pairs of display text: a title line and an optional
 * subtitle. The subtitle can hold usage counts, an expiry date and the discount amount. Callers
 * either take the first PROMOTION or OPERATOR_ASSIGNED discount, or every PURCHASED or REFERRAL
 * discount. Each discount is routed by its validity. Missing required fields are logged at ERROR
 * level, and the result then falls back to the bare title plus the discount amount. Subtitle parts
 * are joined with newlines, and any null part is skipped.
 */
package com.dormeria.ui.screens.payment

import com.dormeria.api.models.ApiPersonalDiscount
import com.dormeria.api.models.ApiPersonalDiscount.Channel.OPERATOR_ASSIGNED
import com.dormeria.api.models.ApiPersonalDiscount.Channel.PROMOTION
import com.dormeria.api.models.ApiPersonalDiscount.Channel.PURCHASED
import com.dormeria.api.models.ApiPersonalDiscount.Channel.REFERRAL
import com.dormeria.api.models.ApiPersonalDiscount.Validity.TIME
import com.dormeria.api.models.ApiPersonalDiscount.Validity.USAGE
import com.dormeria.api.models.ApiPersonalDiscount.Validity.USAGE_AND_TIME
import com.dormeria.domain.payment.actions.FormatMoneyAction
import com.dormeria.domain.payment.models.Money
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.libraries.R
import com.dormeria.textref.TextRef
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.utils.datetime.TimeProvider
import com.dormeria.utils.extensions.safeLet
import se.gustavkarlsson.koptional.Absent
import se.gustavkarlsson.koptional.Optional
import se.gustavkarlsson.koptional.toOptional
import javax.inject.Inject

@Suppress("TooManyFunctions")
class DefaultPersonalDiscountsFormatter @Inject constructor(
    private val timeFormatter: TimeFormatter,
    private val timeProvider: TimeProvider,
    private val formatMoneyAction: FormatMoneyAction,
) : PersonalDiscountsFormatter {

    override fun formatForPromotionOrOperatorAssigned(discounts: List<ApiPersonalDiscount>): Optional<Pair<TextRef, TextRef?>> {
        // Only the first matching discount in list order is used, and later matches are ignored.
        // An empty list or no match gives Absent.
        val discount = discounts.firstNotNullOfOrNull {
            it.takeIf {
                it.channel == PROMOTION || it.channel == OPERATOR_ASSIGNED
            }
        } ?: return Absent
        return discount.toTextRef().toOptional()
    }

    override fun formatForPurchasedOrReferral(discounts: List<ApiPersonalDiscount>): List<Pair<TextRef, TextRef?>> {
        // Input order is kept. The early return gives the same result the filter would give on an
        // empty list.
        if (discounts.isEmpty()) return emptyList()
        return discounts
            .filter { it.channel == PURCHASED || it.channel == REFERRAL }
            .map { it.toTextRef() }
    }

    /**
     * For UNSUPPORTED validity this still produces text: the plain title with only the discount
     * amount as the subtitle.
     */
    private fun ApiPersonalDiscount.toTextRef(): Pair<TextRef, TextRef?> = when (validity) {
        USAGE -> textRefForUsage()
        TIME -> textRefForTime()
        USAGE_AND_TIME -> textRefForUsageAndTime()
        ApiPersonalDiscount.Validity.UNSUPPORTED -> {
            if (Logger.isLoggable(Severity.ERROR)) {
                Logger.logError(this, "Unknown validity type '$validity' for discount: $title", null)
            }
            TextRef.string(title) to getDiscountText()
        }
    }

    private fun ApiPersonalDiscount.textRefForUsage(): Pair<TextRef, TextRef?> {
        // The log is written only if ERROR is loggable. Formatting continues either way, using the
        // fallback pair.
        if ((usages == null || maximumUsages == null) && Logger.isLoggable(Severity.ERROR)) {
            Logger.logError(
                this,
                "Backend sends us `usages` or `maximumUsages` as null, but it is required for an USAGE based discount",
                null
            )
        }
        // With usages 2 and maximumUsages 5, the subtitle is the usages string filled with 2 and
        // 5, then a newline, then the discount text if there is any.
        return safeLet(usages, maximumUsages) { usageCount, maxUsages ->
            TextRef.stringRes(R.string.nav_item_passes_subtitle_usage, title) to
                TextRef.stringRes(R.string.nav_item_passes_subtitle_usages, usageCount, maxUsages)
                    .concatWithLineSeparator(getDiscountText())
        } ?: (TextRef.string(title) to getDiscountText())
    }

    private fun ApiPersonalDiscount.textRefForTime(): Pair<TextRef, TextRef?> {
        if (validUntil == null && Logger.isLoggable(Severity.ERROR)) {
            Logger.logError(
                this,
                "Backend sends us `validUntil` null, but it is required for an TIME based discount",
                null
            )
        }
        // The expiry date is formatted in the device's timezone, not the discount's, in
        // DATE_MEDIUM style.
        return validUntil?.let {
            val firstTextRef = TextRef.stringRes(
                R.string.nav_item_passes_subtitle_time,
                title
            )
            val secondTextRef = TextRef.stringRes(
                R.string.nav_item_passes_subtitle_expires,
                timeFormatter.format(it, timeProvider.getDeviceTimezone(), TimeFormatter.Style.DATE_MEDIUM)
            ).concatWithLineSeparator(getDiscountText())
            firstTextRef to secondTextRef
        } ?: (TextRef.string(title) to getDiscountText())
    }

    private fun ApiPersonalDiscount.textRefForUsageAndTime(): Pair<TextRef, TextRef?> {
        if ((validUntil == null || usages == null || maximumUsages == null) && Logger.isLoggable(Severity.ERROR)) {
            Logger.logError(
                this,
                "Backend sends us `validUntil`, `usages` or `maximumUsages` null, but it is required for an USAGE_AND_TIME based discount",
                null
            )
        }

        // All three values must be present. If any one is null, the whole result falls back, so a
        // usage-only or date-only subtitle is never built here. The order is usages, then expiry,
        // then amount, each on its own line.
        return safeLet(
            validUntil,
            usages,
            maximumUsages
        ) { until, usageCount, maxUsages ->
            TextRef.stringRes(R.string.nav_item_passes_subtitle_usage, title) to
                TextRef.stringRes(R.string.nav_item_passes_subtitle_usages, usageCount, maxUsages)
                    .concatWithLineSeparator(
                        TextRef.stringRes(
                            R.string.nav_item_passes_subtitle_expires,
                            timeFormatter.format(until, timeProvider.getDeviceTimezone(), TimeFormatter.Style.DATE_MEDIUM)
                        )
                    )
                    .concatWithLineSeparator(getDiscountText())
        } ?: (TextRef.string(title) to getDiscountText())
    }

    /**
     * Only the field that matches discountType is read, and the others are ignored. A null in that
     * field, or UNSUPPORTED, yields null, and concatWithLineSeparator then drops the line.
     */
    private fun ApiPersonalDiscount.getDiscountText(): TextRef? {
        var discountText: TextRef? = null

        when (discountType) {
            ApiPersonalDiscount.DiscountType.ABSOLUTE -> {
                discountText = absoluteDiscount?.let {
                    TextRef.stringRes(
                        R.string.nav_item_passes_subtitle_discount_type_absolute,
                        formatMoneyAction(Money(it.amount, it.currency))
                    )
                }
            }

            ApiPersonalDiscount.DiscountType.RELATIVE -> {
                // The relative value goes into the string resource as it is, with no money
                // formatting.
                discountText = relativeDiscount?.let {
                    TextRef.stringRes(
                        R.string.nav_item_passes_subtitle_discount_type_relative,
                        it
                    )
                }
            }

            ApiPersonalDiscount.DiscountType.FIXED_PER_PASSENGER -> {
                // Absolute and fixed amounts are formatted from their own amount and currency
                // through formatMoneyAction.
                discountText = fixedPricePerPassenger?.let {
                    TextRef.stringRes(
                        R.string.nav_item_passes_subtitle_discount_type_fixed_passenger,
                        formatMoneyAction(Money(it.amount, it.currency))
                    )
                }
            }

            ApiPersonalDiscount.DiscountType.FIXED_PER_RIDE -> {
                discountText = fixedPricePerRide?.let {
                    TextRef.stringRes(
                        R.string.nav_item_passes_subtitle_discount_type_fixed_ride,
                        formatMoneyAction(Money(it.amount, it.currency)),
                    )
                }
            }

            ApiPersonalDiscount.DiscountType.UNSUPPORTED -> Unit
        }

        return discountText
    }

    @Suppress("ReturnCount")
    private fun TextRef?.concatWithLineSeparator(other: TextRef?): TextRef? {
        if (this == null && other == null) return null
        if (this == null) return other
        if (other == null) return this
        return TextRef.string(
            "%s\n%s",
            this,
            other
        )
    }
}
