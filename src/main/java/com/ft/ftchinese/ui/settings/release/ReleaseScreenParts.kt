package com.ft.ftchinese.ui.settings.release

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Built once at top level; its RowScope receiver limits it to row-shaped slots.
 */
internal val lambda1: @Composable RowScope.() -> Unit = ReleaseScreenLambda1()

internal val lambda2: @Composable () -> Unit = ReleaseScreenLambda2()

internal val lambda3: @Composable () -> Unit = ReleaseScreenLambda3()

// Empty composable content slot.
internal val lambda4: @Composable () -> Unit = {}
