package com.ft.ftchinese.ui.theme

import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The app's fixed palette: paper-like wheat, claret and teal accents, and shades of black.
 */
object OColor {
    val wheat = Color(0xFFFFF1E5)
    val claret = Color(0xFF990F3D)
    val claret100 = Color(0xFFFF7FAA)
    val teal = Color(0xFF0D7680)
    val teal80 = Color(0xFF5DA8AF)
    val white = Color.White
    val black50 = Color(0xFF807973)
    val black60 = Color(0xFF66605C)
    val black80 = Color(0xFF33302E)
    val black90 = Color(0xFF1A1817)
}

/**
 * Colours that follow the light or dark theme, so they are only readable during composition.
 */
object OColors {
    val whiteBlack90: Color
        @Composable get() = if (MaterialTheme.colors.isLight) OColor.white else OColor.black90

    val black50Default: Color
        @Composable get() = if (MaterialTheme.colors.isLight) OColor.black50 else LocalContentColor.current
}
