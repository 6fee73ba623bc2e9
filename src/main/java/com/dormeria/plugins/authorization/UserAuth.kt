/*
 * One signed-in user's access token and id, stored and emitted together.
 */
package com.dormeria.plugins.authorization

data class UserAuth(
    val accessToken: String,
    val userId: String,
)
