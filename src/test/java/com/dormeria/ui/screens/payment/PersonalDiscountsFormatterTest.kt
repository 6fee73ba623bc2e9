/*
 * Checks how DefaultPersonalDiscountsFormatter splits one mixed list of a user's discounts into
 * two views: a single promotion or operator discount, and every purchased or referral one. Each
 * result is a pair of title and subtitle TextRefs. The test resolves these against the Robolectric
 * application so that plain strings can be compared.
 */
package com.dormeria.ui.screens.payment

import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiPersonalDiscount
import com.dormeria.api.models.ApiPersonalDiscount.Channel
import com.dormeria.api.models.ApiPersonalDiscount.DiscountType
import com.dormeria.api.models.ApiPersonalDiscount.Validity
import com.dormeria.domain.payment.actions.DefaultFormatMoneyAction
import com.dormeria.textref.TextRef
import com.dormeria.ui.formatters.time.TimeFormatter
import com.dormeria.utils.datetime.TimeProvider
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.gustavkarlsson.koptional.Absent

@RunWith(RobolectricTestRunner::class)
class PersonalDiscountsFormatterTest {

    private val formatter = DefaultPersonalDiscountsFormatter(TimeFormatter(), TimeProvider(), DefaultFormatMoneyAction())
    /**
     * Noon UTC falls on the same calendar day in every zone from UTC−12 up to, but not including,
     * UTC+12, so the expected validity line does not depend on which of those zones the date is
     * formatted in.
     */
    private val until = Instant.parse("2030-06-01T12:00:00Z")

    /**
     * The subtitle is resolved only when present, so a pair without one compares as title to null.
     */
    private fun Pair<TextRef, TextRef?>.texts() = RuntimeEnvironment.getApplication().let { first.resolve(it) to second?.resolve(it) }

    @Test
    fun theFirstPromotionOrOperatorDiscountAndThePurchasedOrReferralOnesReadByTheirValidityAndKind() {
        val promotion = ApiPersonalDiscount("d1", "Spring", Channel.PROMOTION, Validity.TIME, DiscountType.ABSOLUTE, validUntil = until, absoluteDiscount = ApiMoney(150, "EUR"))
        val operator = ApiPersonalDiscount("d2", "Staff", Channel.OPERATOR_ASSIGNED, Validity.USAGE, DiscountType.RELATIVE, usages = 0, maximumUsages = 1, relativeDiscount = 100)
        val referral = ApiPersonalDiscount(
            "d3", "Friend", Channel.REFERRAL, Validity.USAGE_AND_TIME, DiscountType.FIXED_PER_PASSENGER,
            usages = 0, maximumUsages = 2, validUntil = until, fixedPricePerPassenger = ApiMoney(100, "EUR"),
        )
        // Its usages are missing, so only the title and the discount show.
        val purchased = ApiPersonalDiscount("d4", "Ten rides", Channel.PURCHASED, Validity.USAGE, DiscountType.FIXED_PER_RIDE, maximumUsages = 10, fixedPricePerRide = ApiMoney(200, "EUR"))
        // Purchased comes first and operator last, so the assertions also check list order. The
        // promotion, found before the operator, is the one shown, and the purchased pass comes
        // before the referral.
        val discounts = listOf(purchased, promotion, referral, operator)

        assertEquals("Spring (time pass)" to "Valid until Jun 1, 2030\n€1.50 off each ride", formatter.formatForPromotionOrOperatorAssigned(discounts).value!!.texts())
        assertEquals(
            listOf("Ten rides" to "€2.00 per ride", "Friend (ride pass)" to "Used 0 of 2 times\nValid until Jun 1, 2030\n€1.00 per passenger"),
            formatter.formatForPurchasedOrReferral(discounts).map { it.texts() },
        )
        // Without any promotion or operator discount the result is Absent.
        assertEquals(Absent, formatter.formatForPromotionOrOperatorAssigned(listOf(purchased, referral)))
    }
}
