/*
 * Holds composable icon lambdas for the main toolbar, so callers can pass them straight into icon
 * slots.
 */
package com.ft.ftchinese.ui.main.home

import androidx.compose.runtime.Composable
import com.ft.ftchinese.ui.components.IconArrowBackIOS
import com.ft.ftchinese.ui.components.IconChatBot
import com.ft.ftchinese.ui.components.IconSearch
import com.ft.ftchinese.ui.theme.OColor

object MainToolBarIcons {
    internal val search: @Composable () -> Unit = {
        IconSearch()
    }

    internal val back: @Composable () -> Unit = {
        IconArrowBackIOS()
    }

    /**
     * This draws the same as search.
     */
    internal val searchAction: @Composable () -> Unit = {
        IconSearch()
    }

    /**
     * Only the chat bot icon gets an explicit colour, OColor.black80; the other lambdas call their
     * icons with no arguments.
     */
    internal val chatBot: @Composable () -> Unit = {
        IconChatBot(OColor.black80)
    }
}
