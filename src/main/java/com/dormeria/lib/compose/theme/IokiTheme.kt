/*
 * Defines the app's light and dark palettes and a theme composable that picks one of them from the
 * system setting. The chosen IokiColors goes into LocalColors, which themeColors reads. A Material
 * Colors built from its shared slots goes into MaterialTheme, so custom composables and plain
 * Material components draw from the same palette. Colours with no Material slot, such as the weak,
 * disabled, ride and switch-thumb ones, can be reached only through themeColors.
 */
package com.dormeria.lib.compose.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The app's colours. Every `onX` colour is meant to be drawn on `X` (the `onBackgroundX` and
 * `onSurfaceX` colours on the background and surface) and keeps text readable there.
 */
class IokiColors(
    val primary: Color,
    val primaryVariant: Color,
    val onPrimary: Color,
    val secondary: Color,
    val secondaryVariant: Color,
    val onSecondary: Color,
    val background: Color,
    val onBackground: Color,
    val onBackgroundWeak: Color,
    val onBackgroundDisabled: Color,
    val onBackgroundPrimary: Color,
    val onBackgroundSecondary: Color,
    val surface: Color,
    val onSurface: Color,
    val onSurfaceWeak: Color,
    val onSurfaceDisabled: Color,
    val onSurfacePrimary: Color,
    val onSurfaceSecondary: Color,
    val error: Color,
    val onError: Color,
    val rideStart: Color,
    val onRideStart: Color,
    val rideEnd: Color,
    val onRideEnd: Color,
    val switchCheckedThumb: Color,
    val switchUncheckedThumb: Color,
    private val light: Boolean,
) {
    /**
     * Comes from the flag given at construction, not from the colours; toMaterialColors uses it to
     * pick lightColors or darkColors.
     */
    fun isLight(): Boolean = light
}

/**
 * The palette for the light system setting, and also the default of LocalColors outside any
 * IokiTheme; light = true sends it through lightColors.
 */
private val LightColors = IokiColors(
    primary = Color(0xFF1F4E8C),
    primaryVariant = Color(0xFF153766),
    onPrimary = Color.White,
    secondary = Color(0xFFE07A1F),
    secondaryVariant = Color(0xFFB35F12),
    onSecondary = Color.Black,
    background = Color(0xFFF4F5F7),
    onBackground = Color(0xFF1B1C1E),
    onBackgroundWeak = Color(0xFF5A5E66),
    onBackgroundDisabled = Color(0xFF9FA3AA),
    onBackgroundPrimary = Color(0xFF1F4E8C),
    onBackgroundSecondary = Color(0xFF8F4A0C),
    surface = Color.White,
    onSurface = Color(0xFF1B1C1E),
    onSurfaceWeak = Color(0xFF5A5E66),
    onSurfaceDisabled = Color(0xFFA3A7AE),
    onSurfacePrimary = Color(0xFF1F4E8C),
    onSurfaceSecondary = Color(0xFF8F4A0C),
    error = Color(0xFFB3261E),
    onError = Color.White,
    rideStart = Color(0xFF2E7D32),
    onRideStart = Color.White,
    rideEnd = Color(0xFF8E244D),
    onRideEnd = Color.White,
    switchCheckedThumb = Color(0xFF1F4E8C),
    switchUncheckedThumb = Color(0xFFFAFAFA),
    light = true,
)

/**
 * The palette for the dark system setting; light = false sends it through darkColors, so
 * Material's isLight reports false.
 */
private val DarkColors = IokiColors(
    primary = Color(0xFF9CBDEB),
    primaryVariant = Color(0xFF5F8CC8),
    onPrimary = Color(0xFF0B1E36),
    secondary = Color(0xFFF2A661),
    secondaryVariant = Color(0xFFE07A1F),
    onSecondary = Color(0xFF2B1400),
    background = Color(0xFF121316),
    onBackground = Color(0xFFE8E9EC),
    onBackgroundWeak = Color(0xFFB2B6BD),
    onBackgroundDisabled = Color(0xFF6D7178),
    onBackgroundPrimary = Color(0xFF9CBDEB),
    onBackgroundSecondary = Color(0xFFF2A661),
    surface = Color(0xFF1E2024),
    onSurface = Color(0xFFE8E9EC),
    onSurfaceWeak = Color(0xFFB2B6BD),
    onSurfaceDisabled = Color(0xFF6F737A),
    onSurfacePrimary = Color(0xFF9CBDEB),
    onSurfaceSecondary = Color(0xFFF2A661),
    error = Color(0xFFF2B8B5),
    onError = Color(0xFF601410),
    rideStart = Color(0xFF86CF8A),
    onRideStart = Color(0xFF0B2E0D),
    rideEnd = Color(0xFFF0A1BE),
    onRideEnd = Color(0xFF3E0A1F),
    switchCheckedThumb = Color(0xFF9CBDEB),
    switchUncheckedThumb = Color(0xFFC4C7CC),
    light = false,
)

/**
 * Outside an [IokiTheme] the light colours apply.
 */
val LocalColors = staticCompositionLocalOf { LightColors }

val themeColors: IokiColors
    @Composable
    @ReadOnlyComposable
    get() = LocalColors.current

/**
 * Provides the light or dark colours, as the system is set, both as [themeColors] and as the
 * Material colours, so plain Material components match the app.
 */
@Composable
fun IokiTheme(content: @Composable () -> Unit) {
    // Chosen anew on each composition from the system setting, which Compose reads from the
    // current configuration.
    val colors = if (isSystemInDarkTheme()) DarkColors else LightColors
    // LocalColors is a static local, so providing a different palette recomposes all of the
    // content rather than only the readers.
    CompositionLocalProvider(LocalColors provides colors) {
        // A new Material Colors is built from the palette each time this runs.
        MaterialTheme(colors = colors.toMaterialColors(), content = content)
    }
}

/**
 * Both branches map the same twelve slots; the branch decides only Material's isLight, which
 * lightColors sets to true and darkColors to false.
 */
private fun IokiColors.toMaterialColors() =
    if (isLight()) {
        lightColors(
            primary = primary,
            primaryVariant = primaryVariant,
            secondary = secondary,
            secondaryVariant = secondaryVariant,
            background = background,
            surface = surface,
            error = error,
            onPrimary = onPrimary,
            onSecondary = onSecondary,
            onBackground = onBackground,
            onSurface = onSurface,
            onError = onError,
        )
    } else {
        darkColors(
            primary = primary,
            primaryVariant = primaryVariant,
            secondary = secondary,
            secondaryVariant = secondaryVariant,
            background = background,
            surface = surface,
            error = error,
            onPrimary = onPrimary,
            onSecondary = onSecondary,
            onBackground = onBackground,
            onSurface = onSurface,
            onError = onError,
        )
    }
