/*
 * Gives each drawable used as an icon its own small composable, so callers need no resource ids.
 * Every one of them goes through DrawableIcon, which draws with no content description.
 */
package com.ft.ftchinese.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.ft.ftchinese.R

/**
 * The tint defaults to the surrounding content colour, so an icon matches nearby text unless a
 * tint is passed. IconChatBot always requires one.
 */
@Composable
private fun DrawableIcon(@DrawableRes id: Int, tint: Color = LocalContentColor.current) {
    Icon(
        painter = painterResource(id = id),
        contentDescription = null,
        tint = tint,
    )
}

@Composable
fun IconSearch() = DrawableIcon(R.drawable.ic_search_black_24dp)

@Composable
fun IconArrowBackIOS() = DrawableIcon(R.drawable.ic_baseline_arrow_back_ios_24)

@Composable
fun IconChatBot(tint: Color) = DrawableIcon(R.drawable.ic_chatbot_black_24, tint)

@Composable
fun IconDelete() = DrawableIcon(R.drawable.ic_delete_forever_black_24dp)

@Composable
fun IconRightArrow() = DrawableIcon(R.drawable.ic_keyboard_arrow_right_gray_24dp)

@Composable
fun IconClose() = DrawableIcon(R.drawable.ic_baseline_close_24)

@Composable
fun IconOpenInBrowser() = DrawableIcon(R.drawable.ic_baseline_open_in_browser_24)
