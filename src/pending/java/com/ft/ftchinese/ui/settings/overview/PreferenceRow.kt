package com.ft.ftchinese.ui.settings.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.BodyText1
import com.ft.ftchinese.ui.components.BodyText2
import com.ft.ftchinese.ui.components.ClickableRow
import com.ft.ftchinese.ui.components.IconRightArrow
import com.ft.ftchinese.ui.theme.Dimens

@Preview
@Composable
fun PreviewPreferenceRow() {
    PreferenceRow(
        row = SettingRow(
            id = SettingScreen.Notification,
            summary = "接收或关闭通知推送",
            iconId = R.drawable.ic_notifications_black_24dp,
            disclosure = true,
        ),
        onClick = {}
    )
}

/**
 * Renders one settings entry; the caller receives only the row's SettingScreen id, so navigation
 * is decided by the screen, not by this row.
 */
@Composable
fun PreferenceRow(
    row: SettingRow,
    onClick: (SettingScreen) -> Unit
) {
    ClickableRow(
        onClick = {
            onClick(row.id)
        },
        contentPadding = PaddingValues(Dimens.dp16),
        startIcon = {
            Icon(
                painterResource(id = row.iconId),
                contentDescription = null,
            )
        },
        endIcon = {
            if (row.disclosure) {
                // The arrow appears only when disclosure is true; otherwise the end slot stays
                // empty.
                IconRightArrow()
            }
        },
        content = {
            Column(
                modifier = Modifier.padding(start = Dimens.dp8, end = Dimens.dp8),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title comes from the screen id, so rows sharing an id always show the same
                // title.
                BodyText1(stringResource(row.id.titleId))
                // Spacer and summary are both skipped when summary is null, leaving the title
                // alone.
                row.summary?.let {
                    Spacer(modifier = Modifier.height(Dimens.dp8))
                    BodyText2(it)
                }
            }
        })
}
