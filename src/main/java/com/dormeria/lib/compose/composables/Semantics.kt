/*
 * Used inside a Modifier.semantics block; it sets only the role, so the click itself must come
 * from another modifier.
 */
package com.dormeria.lib.compose.composables

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

/**
 * Marks a text button's label as a button, so accessibility services announce it as one.
 */
fun SemanticsPropertyReceiver.textButtonSemantics() {
    role = Role.Button
}
