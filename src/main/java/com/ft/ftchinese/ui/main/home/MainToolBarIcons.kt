package com.ft.ftchinese.ui.main.home

import androidx.compose.runtime.Composable
import com.ft.ftchinese.ui.components.IconArrowBackIOS
import com.ft.ftchinese.ui.components.IconChatBot
import com.ft.ftchinese.ui.components.IconSearch
import com.ft.ftchinese.ui.theme.OColor

/**
 * Each value holds one fixed composable that draws a single icon. Reading a value always returns
 * the same instance.
 */
object `ComposableSingletons$MainToolBarKt` {
    internal val `lambda-1`: @Composable() () -> Unit = @Composable {
        IconSearch()
    }

    internal val `lambda-2`: @Composable() () -> Unit = @Composable {
        IconArrowBackIOS()
    }

    /**
     * This draws the same as lambda-1.
     */
    internal val `lambda-3`: @Composable() () -> Unit = @Composable {
        IconSearch()
    }

    internal val `lambda-4`: @Composable() () -> Unit = @Composable {
        IconChatBot(OColor.black80)
    }
}
