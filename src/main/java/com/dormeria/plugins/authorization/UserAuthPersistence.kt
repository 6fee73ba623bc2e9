/*
 * Stores the auth as one property; null means no signed-in user.
 */
package com.dormeria.plugins.authorization

interface UserAuthPersistence {
    var userAuth: UserAuth?
}
