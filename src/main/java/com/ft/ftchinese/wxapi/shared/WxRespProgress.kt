/*
 * Lays out a padded, top-aligned column with a centered title, an optional subtitle and an
 * optional button that calls the supplied click handler.
 */
package com.ft.ftchinese.wxapi.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.SecondaryButton
import com.ft.ftchinese.ui.theme.Dimens

/**
 * The button label defaults to the string resource btn_done, so callers must pass null or a blank
 * string to remove the button.
 */
@Composable
fun WxRespProgress(
    title: String,
    subTitle: String,
    buttonText: String? = stringResource(R.string.btn_done),
    onClickButton: () -> Unit
) {
    Column(
        modifier = Modifier
            .padding(Dimens.dp16)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each text fills the width and centers its own lines, because the column itself aligns
        // children to the start.
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.h6,
        )

        // A subtitle of only whitespace counts as blank, so it is skipped along with its spacer
        // and leaves no gap.
        if (subTitle.isNotBlank()) {
            Spacer(Modifier.height(Dimens.dp16))

            Text(
                text = subTitle,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body1,
            )
        }

        // The button is hidden when no text is given.
        if (!buttonText.isNullOrBlank()) {
            // The spacer sits inside the check so no trailing gap is left when the button is
            // hidden.
            Spacer(Modifier.height(Dimens.dp16))

            // Alignment is overridden here because the column's start alignment would otherwise
            // push the button left.
            SecondaryButton(
                onClick = onClickButton,
                modifier = Modifier
                    .align(alignment = Alignment.CenterHorizontally),
                label = buttonText,
            )
        }
    }
}
