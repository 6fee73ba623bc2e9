/*
 * Models a toggle whose shown value prefers a pending operation's target over its confirmed value.
 */
package com.dormeria.feature.user.privacy.model

data class Switch(
    val enabled: Boolean,
    val operation: Operation? = null,
) {
    val enablingOrEnabled: Boolean
        get() = operation?.enabling ?: enabled

    data class Operation(
        val enabling: Boolean,
        val action: Action,
    )
}
