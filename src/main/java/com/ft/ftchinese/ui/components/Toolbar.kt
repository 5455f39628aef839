/*
 * Two top app bars, alike apart from the navigation icon and its callback. Both keep the title to
 * one line and end it with an ellipsis when it is too long. Both set elevation to Dimens.zero. The
 * top-level lambdas below back the shared defaults in ToolbarDefaults.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.ft.ftchinese.ui.theme.Dimens

/**
 * Top-level values hold a single instance each, which ToolbarDefaults reuses. An empty actions
 * slot leaves the end of the bar blank.
 */
internal val emptyToolbarActions: @Composable RowScope.() -> Unit = {}

internal val toolbarBackIcon: @Composable () -> Unit = {
    IconArrowBackIOS()
}

internal val emptyCloseBarActions: @Composable RowScope.() -> Unit = {}

/**
 * Top bar with a back arrow before the title and optional actions at the end.
 */
@Composable
fun Toolbar(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = ToolbarDefaults.noActions,
) {
    TopAppBar(
        title = {
            Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        navigationIcon = {
            IconButton(onClick = onBack, content = ToolbarDefaults.backIcon)
        },
        actions = actions,
        elevation = Dimens.zero,
    )
}

/**
 * Like Toolbar, with a close icon in place of the back arrow.
 */
@Composable
fun CloseBar(
    text: String,
    onClose: () -> Unit,
    actions: @Composable RowScope.() -> Unit = ToolbarDefaults.noCloseBarActions,
) {
    TopAppBar(
        title = {
            Text(text = text, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        navigationIcon = {
            IconButton(onClick = onClose, content = ToolbarDefaults.closeIcon)
        },
        actions = actions,
        elevation = Dimens.zero,
    )
}
