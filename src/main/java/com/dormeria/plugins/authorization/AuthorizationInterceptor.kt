/*
 * Rejects any request whose Authorization header ends with the UNAUTHORIZED marker by throwing
 * before it reaches the network; other requests proceed unchanged.
 */
package com.dormeria.plugins.authorization

import okhttp3.Interceptor
import okhttp3.Response

internal class AuthorizationInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A suffix match still catches the marker when text comes before it; a missing header
        // passes through.
        if (request.headers["Authorization"]?.endsWith(UNAUTHORIZED) == true) {
            throw AccessTokenUnavailableException(
                "Authorization header cannot be applied to '${request.url}' because the user is not authenticated. " +
                    "Are you calling authenticated API without user being logged in?",
            )
        }
        return chain.proceed(request)
    }
}
