/*
 * Holds the values a cancellation works with; code reduces a token to what is sent, so NotNeeded
 * yields null and a Voucher yields its token string.
 */
package com.dormeria.ui.screens.ride.cancel.model

import com.dormeria.domain.payment.models.Money

/** A reason the product lets the passenger give for cancelling. */
data class CancellationReason(val id: String, val title: String)

/** What cancelling takes: nothing, or a voucher that holds the fee the passenger agrees to. */
sealed class CancellationToken {
    object NotNeeded : CancellationToken()
    /**
     * The fee is kept next to the token so the screen can show what the voucher commits to.
     */
    data class Voucher(val token: String, val fee: Money) : CancellationToken()
}

/** What the server is sent to cancel with; none without a voucher. */
val CancellationToken.code: String?
    get() = (this as? CancellationToken.Voucher)?.token
