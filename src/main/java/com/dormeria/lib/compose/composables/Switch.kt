/*
 * Wraps the Material switch so callers get thumb colors from themeColors and an unchecked track
 * alpha picked by light or dark theme. The wrapper forwards its own arguments unchanged and adds
 * only the colors. A preview renders it checked.
 */
package com.dormeria.lib.compose.composables

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.dormeria.lib.compose.theme.themeColors

/**
 * Mirrors the Material signature minus colors. The default interaction source is remembered at the
 * call site, so it persists across recompositions unless the caller passes one.
 */
@Composable
fun Switch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // Passing colors, which the wrapper lacks, makes this call resolve to the Material Switch
    // rather than recursing.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        interactionSource = interactionSource,
        colors = getColors(),
    )
}

/**
 * Evaluated on every composition of Switch. Unchecked track alpha is 0.38 when
 * themeColors.isLight() is true, otherwise 0.8.
 */
@Composable
private fun getColors() =
    SwitchDefaults.colors(
        checkedThumbColor = themeColors.switchCheckedThumb,
        uncheckedThumbColor = themeColors.switchUncheckedThumb,
        uncheckedTrackAlpha = if (themeColors.isLight()) 0.38f else 0.8f,
    )

@Preview
@Composable
fun PreviewSwitch() {
    PreviewContainer {
        Switch(
            checked = true,
            onCheckedChange = {},
            modifier = Modifier,
        )
    }
}
