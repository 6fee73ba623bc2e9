package com.dormeria.api.models

import java.time.Instant

/** Asks whether a ride of the product could be had for this time, and from and to these places. */
data class ApiInquiryRequest(
  val productId: String,
  val time: Instant,
  /** The time is when the passenger wants to arrive, not to leave. */
  val arrival: Boolean,
  val origin: ApiLocation? = null,
  val destination: ApiLocation? = null,
)

/** The area the last place asked about lies in (the product's area for a time alone). */
data class ApiInquiryResponse(val area: ApiArea)
