/*
 * Keeps a composable lambda that draws IconArrowBackIOS, passable wherever a no-argument
 * composable value is accepted.
 */
package com.ft.ftchinese.ui.main.search

import androidx.compose.runtime.Composable
import com.ft.ftchinese.ui.components.IconArrowBackIOS

internal val searchBarBackIcon: @Composable () -> Unit =  {
    IconArrowBackIOS()
}
