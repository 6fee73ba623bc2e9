/*
 * Discounts listed by getPersonalDiscounts, and passes from getPasses that buyPass turns into a
 * discount.
 */
package com.dormeria.api.models

import java.time.Instant

/**
 * A discount on the user's rides: a pass bought, a promotion, a referral reward or one the
 * operator assigned. It holds for [maximumUsages] rides, until [validUntil], or both.
 */
data class ApiPersonalDiscount(
  val id: String,
  val title: String,
  val channel: Channel,
  val validity: Validity,
  val discountType: DiscountType,
  val usages: Int? = null,
  val maximumUsages: Int? = null,
  val validUntil: Instant? = null,
  val absoluteDiscount: ApiMoney? = null,
  /** Percent off the fare. */
  val relativeDiscount: Int? = null,
  val fixedPricePerPassenger: ApiMoney? = null,
  val fixedPricePerRide: ApiMoney? = null,
) {
  enum class Channel { PROMOTION, OPERATOR_ASSIGNED, PURCHASED, REFERRAL }

  /**
   * Names which limit holds: USAGE uses maximumUsages, TIME uses validUntil, and USAGE_AND_TIME
   * uses both.
   */
  enum class Validity { USAGE, TIME, USAGE_AND_TIME, UNSUPPORTED }

  /**
   * Each value names one amount field: ABSOLUTE uses absoluteDiscount, RELATIVE uses
   * relativeDiscount (e.g. 20 for 20 percent off), and FIXED_PER_PASSENGER and FIXED_PER_RIDE use
   * their fixed prices.
   */
  enum class DiscountType { ABSOLUTE, RELATIVE, FIXED_PER_PASSENGER, FIXED_PER_RIDE, UNSUPPORTED }
}

/**
 * A pass on offer: buying it for [price] gives the user [discount], valid for [validDays] days
 * from then when that is set.
 */
data class ApiPass(
  val id: String,
  val price: ApiMoney,
  val discount: ApiPersonalDiscount,
  val description: String? = null,
  val validDays: Int? = null,
)
