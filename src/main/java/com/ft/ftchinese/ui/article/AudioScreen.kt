package com.ft.ftchinese.ui.article

import androidx.compose.runtime.Composable

/**
 * Smallest form of the audio route's screen, which belongs to the audio area: it shows nothing
 * until that area's audio screen replaces this file.
 */
@Composable
fun audioScreen() {
}
