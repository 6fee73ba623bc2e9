/*
 * Resolves TextRef values to strings with the composition's Android context, so both functions
 * must run inside a composable.
 */
package com.dormeria.lib.compose.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import com.dormeria.textref.TextRef

@Composable
fun textRef(textRef: TextRef): String = textRef.resolve(context = LocalContext.current)

@Composable
fun TextRef?.textRefOrNull(): String? =
    when (this) {
        null -> null
        else -> resolve(context = LocalContext.current)
    }
