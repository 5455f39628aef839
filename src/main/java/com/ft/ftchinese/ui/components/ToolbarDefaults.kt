/*
 * Collects the default action rows and back or close icons that toolbars take, held as shared
 * composable lambdas.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
object ToolbarDefaults {
    internal val noActions: @Composable (RowScope.() -> Unit) = emptyToolbarActions

    internal val backIcon: @Composable () -> Unit = toolbarBackIcon

    internal val noCloseBarActions: @Composable (RowScope.() -> Unit) = emptyCloseBarActions

    /**
     * Unlike the others, this one is built here as a lambda around IconClose.
     */
    internal val closeIcon: @Composable () -> Unit = {
        IconClose()
    }
}
