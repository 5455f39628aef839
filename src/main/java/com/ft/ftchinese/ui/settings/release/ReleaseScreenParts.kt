/*
 * Holds composable content values, each built once by its factory call when these properties are
 * first used, then shared as slot arguments.
 */
package com.ft.ftchinese.ui.settings.release

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver means this slot can only be invoked inside a Row's content.
 */
internal val appNameHeading: @Composable RowScope.() -> Unit = appNameHeadingContent()

internal val installedVersionText: @Composable () -> Unit = installedVersionContent()

internal val sectionDivider: @Composable () -> Unit = dividerContent()

// Empty composable content slot.
internal val noReleaseContent: @Composable () -> Unit = {}
