package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.ft.ftchinese.ui.theme.Dimens

internal val ToolbarLambda1: @Composable RowScope.() -> Unit = {}

internal val ToolbarLambda2: @Composable () -> Unit = {
    IconArrowBackIOS()
}

internal val ToolbarLambda3: @Composable RowScope.() -> Unit = {}

/**
 * Top bar with a back arrow before the title and optional actions at the end.
 */
@Composable
fun Toolbar(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsToolbarKt.lambda1,
) {
    TopAppBar(
        title = {
            Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        navigationIcon = {
            IconButton(onClick = onBack, content = ComposableSingletonsToolbarKt.lambda2)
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
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsToolbarKt.lambda3,
) {
    TopAppBar(
        title = {
            Text(text = text, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        navigationIcon = {
            IconButton(onClick = onClose, content = ComposableSingletonsToolbarKt.lambda4)
        },
        actions = actions,
        elevation = Dimens.zero,
    )
}
