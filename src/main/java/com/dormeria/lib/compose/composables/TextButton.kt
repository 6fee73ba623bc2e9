/*
 * Offers two text buttons over Material TextButton. One colors its content with the theme's
 * onSurfacePrimary and adds semantics to its label. The dialog variant keeps Material's default
 * colors and a plain label.
 */
package com.dormeria.lib.compose.composables

import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview

import com.dormeria.lib.compose.theme.themeColors

/**
 * Has no content lambda, so the inner call with a trailing lambda picks the Material overload.
 */
@Composable
fun TextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String,
) {
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.textButtonColors(contentColor = themeColors.onSurfacePrimary),
    ) {
        // With mergeDescendants = false, this label keeps its own semantics node carrying what
        // textButtonSemantics sets.
        Text(
            text = text,
            modifier =
                Modifier.semantics(mergeDescendants = false) {
                    textButtonSemantics()
                },
        )
    }
}

@Composable
fun TextButtonInDialog(
    onClick: () -> Unit,
    text: String,
) {
    // Material's defaults apply here, so enabled is true and no theme colors are used.
    TextButton(
        onClick = onClick,
    ) {
        Text(
            text = text,
        )
    }
}

@Preview
@Composable
fun PreviewTextButton() {
    PreviewContainer {
        TextButton(
            modifier = Modifier,
            onClick = { },
            text = "Do something",
        )
    }
}
