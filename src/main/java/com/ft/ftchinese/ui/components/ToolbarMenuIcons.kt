/*
 * Holds a composable lambda that draws the open-in-browser icon for toolbar menus.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.runtime.Composable

@Suppress("FunctionName")
object ToolbarMenuIcons {
    internal val openInBrowser: @Composable () -> Unit = {
        IconOpenInBrowser()
    }
}
