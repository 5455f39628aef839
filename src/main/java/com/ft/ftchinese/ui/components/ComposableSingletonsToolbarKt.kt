package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
object ComposableSingletonsToolbarKt {
    /**
     * Held once in this object so every caller reuses the same lambda instance.
     */
    internal val lambda1: @Composable (RowScope.() -> Unit) = ToolbarLambda1

    internal val lambda2: @Composable () -> Unit = ToolbarLambda2

    internal val lambda3: @Composable (RowScope.() -> Unit) = ToolbarLambda3

    internal val lambda4: @Composable () -> Unit = {
        IconClose()
    }
}
