/*
 * Persists user auth as two separately stored strings, the access token and the user id, and
 * rebuilds it on read.
 */
package com.dormeria.plugins.authorization

import com.dormeria.lib.local.storage.PersistedValue

internal class DefaultUserAuthPersistence(
    private val accessTokenPersistence: PersistedValue<String>,
    private val userIdPersistence: PersistedValue<String>
) : UserAuthPersistence {
    override var userAuth: UserAuth?
        get() {
            val accessToken = accessTokenPersistence.value
            val userId = userIdPersistence.value
            // If only one of the two values is stored, the read reports no auth at all.
            return if (accessToken != null && userId != null) {
                UserAuth(accessToken, userId)
            } else {
                null
            }
        }
        set(authData) {
            // Assigning null clears both values; the two stores are written one after the other.
            accessTokenPersistence.value = authData?.accessToken
            userIdPersistence.value = authData?.userId
        }
}
