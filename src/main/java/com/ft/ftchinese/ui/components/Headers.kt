/*
 * Header composables. ScreenHeader stacks an optional title and subtitle. ProductHeader draws a
 * heading, a teal divider and trailing space.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.theme.OColor

@Composable
fun ScreenHeader(title: String, subTitle: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A blank title skips both the heading and its 4 dp spacer, so no gap is left behind.
        if (title.isNotBlank()) {
            Heading2(text = title)
            Spacer(modifier = Modifier.height(Dimens.dp4))
        }

        // Similarly, a blank subtitle drops its 8 dp spacer.
        if (subTitle.isNotBlank()) {
            SubHeading2(
                text = subTitle,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(Dimens.dp8))
        }
    }
}

/**
 * There is no wrapping container, so the heading, divider and spacer are placed by whatever layout
 * calls this.
 */
@Composable
fun ProductHeader(text: String) {
    Heading2(text = text)
    Divider(color = OColor.teal)
    Spacer(modifier = Modifier.height(Dimens.dp16))
}
