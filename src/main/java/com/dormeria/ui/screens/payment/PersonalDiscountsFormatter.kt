/*
 * Declares two formatting entry points that take the same discount list.
 */
package com.dormeria.ui.screens.payment

import com.dormeria.api.models.ApiPersonalDiscount
import com.dormeria.textref.TextRef
import se.gustavkarlsson.koptional.Optional

/** The user's discounts as rows of a title and an optional subtitle. */
interface PersonalDiscountsFormatter {

    /**
     * Yields at most one row, and an empty Optional when nothing applies.
     */
    fun formatForPromotionOrOperatorAssigned(discounts: List<ApiPersonalDiscount>): Optional<Pair<TextRef, TextRef?>>

    fun formatForPurchasedOrReferral(discounts: List<ApiPersonalDiscount>): List<Pair<TextRef, TextRef?>>
}
