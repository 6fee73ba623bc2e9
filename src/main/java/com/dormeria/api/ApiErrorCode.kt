package com.dormeria.api

/**
 * Error codes of the server's error bodies, matched by their string form.
 */
enum class ApiErrorCode(val string: String) {
    UNAUTHORIZED("unauthorized"),
    OUTSTANDING_PAYMENTS("outstanding_payments"),
}
