/*
 * Renders each theme color read from LocalColors as a separate Compose tooling preview, so the
 * palette can be inspected without running the app. Each preview wraps its content in
 * PreviewContainer with one shared gray backdrop, then reads LocalColors.current during
 * composition and passes the chosen colors to one of two helpers. ColorPreview draws a plain strip
 * of one color. OnColorPreview draws the matching base color as the strip and centers a label in
 * the paired on-color, which shows whether that foreground reads against its base. No state is
 * shared between previews beyond the backdrop value.
 */
package com.dormeria.lib.compose.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dormeria.lib.compose.composables.PreviewContainer

/**
 * Backdrop passed to PreviewContainer by every preview in this file. Inside OnColorPreview, the
 * parameter with the same name shadows this value, so that strip uses the color passed in, not
 * gray.
 */
private val backgroundColor = Color.Gray

@Preview
@Composable
fun PrimaryColor() = PreviewContainer(backgroundColor) {
    // Base colors get a bare strip with no label. Only on-colors need text, because their purpose
    // is how they look on top of a base.
    ColorPreview(LocalColors.current.primary)
}

@Preview
@Composable
fun PrimaryVariantColor() = PreviewContainer(backgroundColor) {
    ColorPreview(LocalColors.current.primaryVariant)
}

@Preview
@Composable
fun OnPrimaryColor() = PreviewContainer(backgroundColor) {
    // The foreground is paired with the base it is meant to sit on, for example onPrimary text on
    // a primary strip, so this preview shows contrast rather than the color alone.
    OnColorPreview("On primary", LocalColors.current.onPrimary, LocalColors.current.primary)
}

@Preview
@Composable
fun SecondaryColor() = PreviewContainer(backgroundColor) {
    ColorPreview(LocalColors.current.secondary)
}

@Preview
@Composable
fun SecondaryVariantColor() = PreviewContainer(backgroundColor) {
    ColorPreview(LocalColors.current.secondaryVariant)
}

@Preview
@Composable
fun OnSecondaryColor() = PreviewContainer(backgroundColor) {
    OnColorPreview(
        "On secondary",
        LocalColors.current.onSecondary,
        LocalColors.current.secondary
    )
}

@Preview
@Composable
fun BackgroundColor() = PreviewContainer(backgroundColor) {
    ColorPreview(LocalColors.current.background)
}

@Preview
@Composable
fun OnBackgroundColor() = PreviewContainer(backgroundColor) {
    // The five onBackground previews from here down (plain, weak, disabled, primary, secondary)
    // all draw over background and differ only in label and text color.
    OnColorPreview("On background", LocalColors.current.onBackground, LocalColors.current.background)
}

@Preview
@Composable
fun OnBackgroundWeakColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On background weak", LocalColors.current.onBackgroundWeak, LocalColors.current.background)
}

@Preview
@Composable
fun OnBackgroundDisabledColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On background disabled", LocalColors.current.onBackgroundDisabled, LocalColors.current.background)
}

@Preview
@Composable
fun OnBackgroundPrimaryColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On background primary", LocalColors.current.onBackgroundPrimary, LocalColors.current.background)
}

@Preview
@Composable
fun OnBackgroundSecondaryColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On background secondary", LocalColors.current.onBackgroundSecondary, LocalColors.current.background)
}

@Preview
@Composable
fun SurfaceColor() = PreviewContainer(backgroundColor) {
    ColorPreview(LocalColors.current.surface)
}

@Preview
@Composable
fun OnSurfaceColor() = PreviewContainer(backgroundColor) {
    // The five onSurface previews are built the same way, each over surface.
    OnColorPreview("On surface", LocalColors.current.onSurface, LocalColors.current.surface)
}

@Preview
@Composable
fun OnSurfaceWeakColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On surface weak", LocalColors.current.onSurfaceWeak, LocalColors.current.surface)
}

@Preview
@Composable
fun OnSurfaceDisabledColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On surface disabled", LocalColors.current.onSurfaceDisabled, LocalColors.current.surface)
}

@Preview
@Composable
fun OnSurfacePrimaryColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On surface primary", LocalColors.current.onSurfacePrimary, LocalColors.current.surface)
}

@Preview
@Composable
fun OnSurfaceSecondaryColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On surface secondary", LocalColors.current.onSurfaceSecondary, LocalColors.current.surface)
}

@Preview
@Composable
fun ErrorColor() = PreviewContainer(backgroundColor) {
    ColorPreview(LocalColors.current.error)
}

@Preview
@Composable
fun OnErrorColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On error", LocalColors.current.onError, LocalColors.current.error)
}

@Preview
@Composable
fun RideStartColor() = PreviewContainer(backgroundColor) {
    // Ride start and ride end follow the same base-plus-on-color pattern as the standard theme
    // slots above.
    ColorPreview(LocalColors.current.rideStart)
}

@Preview
@Composable
fun OnRideStartColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On ride start", LocalColors.current.onRideStart, LocalColors.current.rideStart)
}

@Preview
@Composable
fun RideEndColor() = PreviewContainer(backgroundColor) {
    ColorPreview(LocalColors.current.rideEnd)
}

@Preview
@Composable
fun OnRideEndColor() = PreviewContainer(backgroundColor) {
    OnColorPreview("On ride end", LocalColors.current.onRideEnd, LocalColors.current.rideEnd)
}

/**
 * Draws a fixed 20 dp tall strip whose width is whatever the enclosing container offers, because
 * fillMaxWidth takes the full width of the parent.
 */
@Composable
fun ColorPreview(color: Color) {
    Box(
        modifier = Modifier
            .height(20.dp)
            .fillMaxWidth()
            .background(color)
    )
}

/**
 * Uses the same 20 dp height and full width as ColorPreview, so base and on-color strips match in
 * size. The box height stays 20 dp whatever the text needs.
 */
@Composable
fun OnColorPreview(foregroundText: String, foregroundColor: Color, backgroundColor: Color) {
    Box(
        modifier = Modifier
            .height(20.dp)
            .fillMaxWidth()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // The color argument is set explicitly, so the label uses foregroundColor instead of any
        // ambient content color from the theme.
        Text(
            text = foregroundText,
            color = foregroundColor
        )
    }
}
