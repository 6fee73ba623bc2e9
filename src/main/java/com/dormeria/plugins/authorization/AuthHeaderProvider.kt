/*
 * Returns the current access token, or the UNAUTHORIZED marker when none is stored.
 */
package com.dormeria.plugins.authorization

internal fun UserAuthRepository.getAccessTokenOrUnauthorized(): String {
    return userAuthValue?.accessToken ?: UNAUTHORIZED
}

internal const val UNAUTHORIZED = "<unauthorized>"
