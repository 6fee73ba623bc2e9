/*
 * Being inline, the block can return from the caller, and inside it the arguments already have
 * non-null types.
 */
package com.dormeria.utils.extensions

/** Runs [block] with the values when none is null; else null. */
inline fun <A : Any, B : Any, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

inline fun <A : Any, B : Any, C : Any, R> safeLet(a: A?, b: B?, c: C?, block: (A, B, C) -> R): R? =
    if (a != null && b != null && c != null) block(a, b, c) else null
