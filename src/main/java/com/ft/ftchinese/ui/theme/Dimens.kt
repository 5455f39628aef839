/*
 * Fixed dp spacing steps used for padding and gaps across layouts.
 */
package com.ft.ftchinese.ui.theme

import androidx.compose.ui.unit.dp

object Dimens {
    val zero = 0.dp
    val dp4 = 4.dp
    val dp8 = 8.dp
    val dp16 = 16.dp
}
