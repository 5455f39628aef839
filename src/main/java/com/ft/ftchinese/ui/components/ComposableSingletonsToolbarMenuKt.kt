package com.ft.ftchinese.ui.components

import androidx.compose.runtime.Composable

@Suppress("FunctionName")
object ComposableSingletonsToolbarMenuKt {
    /**
     * Takes no parameters, so one shared instance serves every caller.
     */
    internal val lambda1: @Composable () -> Unit = {
        IconOpenInBrowser()
    }
}
