package com.dormeria.utils.extensions

/** [block]'s result for a text that is not empty; null for an empty one. */
inline fun <R> String.ifNotEmpty(block: (String) -> R): R? = if (isNotEmpty()) block(this) else null
