/*
 * Maps the fixed palette onto a Material 2 light scheme and a dark scheme, and OTheme picks one of
 * them for its content.
 */
package com.ft.ftchinese.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/**
 * Light scheme: wheat for primary and background, white surfaces, dark text and a teal secondary.
 */
private val LightColors = lightColors(
    primary = OColor.wheat,
    primaryVariant = OColor.wheat,
    onPrimary = OColor.black80,
    secondary = OColor.teal,
    onSecondary = OColor.white,
    background = OColor.wheat,
    onBackground = OColor.black80,
    surface = OColor.white,
    onSurface = OColor.black80,
    error = OColor.claret,
)

/**
 * Dark scheme: near-black primary and background, a lighter black for surfaces, white text, and
 * lighter teal and claret.
 */
private val DarkColors = darkColors(
    primary = OColor.black90,
    primaryVariant = OColor.black90,
    onPrimary = OColor.white,
    secondary = OColor.teal80,
    onSecondary = OColor.black90,
    background = OColor.black90,
    onBackground = OColor.white,
    surface = OColor.black80,
    onSurface = OColor.white,
    error = OColor.claret100,
)

/**
 * Material 2 theme of the app; follows the system's dark mode unless told otherwise.
 */
@Composable
fun OTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colors = if (darkTheme) DarkColors else LightColors,
        content = content,
    )
}
