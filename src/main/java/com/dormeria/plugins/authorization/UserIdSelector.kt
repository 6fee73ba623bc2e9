/*
 * Maps an optional user auth to its user id, or null when absent.
 */
package com.dormeria.plugins.authorization

import se.gustavkarlsson.koptional.Optional

internal val userId: (Optional<UserAuth>) -> String?
    get() = {
        it.value?.userId
    }
