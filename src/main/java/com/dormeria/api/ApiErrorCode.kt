/*
 * Codes the app reacts to. ResultCallAdapterFactory builds an UNAUTHORIZED error itself when no
 * access token is available.
 */
package com.dormeria.api

/**
 * Error codes of the server's error bodies, matched by their string form.
 */
enum class ApiErrorCode(val string: String) {
    UNAUTHORIZED("unauthorized"),
    INVALID_CANCELLATION_VOUCHER("invalid_cancellation_voucher"),
    OUTSTANDING_PAYMENTS("outstanding_payments"),
}
