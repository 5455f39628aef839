/*
 * A toolbar action button that calls onClick and draws the shared ToolbarMenuIcons.openInBrowser
 * icon.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable

@Composable
fun MenuOpenInBrowser(onClick: () -> Unit) {
    IconButton(onClick = onClick, content = ToolbarMenuIcons.openInBrowser)
}
