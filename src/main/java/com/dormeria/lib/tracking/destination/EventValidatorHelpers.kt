/*
 * Shared limits and name pattern for tracking validation.
 */
package com.dormeria.lib.tracking.destination

internal const val EVENT_DATA_MAX_SIZE = 25L
internal const val EVENT_NAME_MAX_LENGTH = 40L
internal const val SCREEN_NAME_MAX_LENGTH = 100L
/**
 * Letter first, then letters, digits or underscores: "view_1" passes, "_x" and "a b" fail.
 */
internal const val ALPHANUMERIC_UNDERSCORES_NO_SPACES = "^[a-zA-Z][a-zA-Z0-9_]*\$"

internal fun String.startsWithAny(ignoreCase: Boolean, vararg matches: String) = matches.any { startsWith(it, ignoreCase) }
