/*
 * Shows a full-width column with a centred confirmation text above a button. The screen keeps no
 * state of its own, and tapping the button only calls the caller's onFinish.
 */
package com.ft.ftchinese.ui.wxlink.merge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun LinkSuccessScreen(
    onFinish: () -> Unit
) {
    // Top arrangement keeps the content at the top instead of centring it vertically; the text
    // centres itself through its own full width.
    Column(
        modifier = Modifier
            .padding(Dimens.dp16)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "账号已绑定！",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(Dimens.dp16))
        // enabled is fixed to true, so the button always accepts taps and passes them to onFinish.
        PrimaryBlockButton(
            onClick = onFinish,
            enabled = true,
            text = stringResource(id = R.string.btn_ok)
        )
    }
}
