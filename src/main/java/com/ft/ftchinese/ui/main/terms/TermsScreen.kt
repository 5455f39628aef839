/*
 * Lays out a full-screen terms page: a caller-supplied content slot sits above a bottom bar with
 * decline and agree buttons, and each button forwards to its matching callback. The column fills
 * the screen, and the content box takes whatever height the button row leaves.
 */
package com.ft.ftchinese.ui.main.terms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.PrimaryButton
import com.ft.ftchinese.ui.components.SecondaryButton
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun TermsScreen(
    onAgree: () -> Unit,
    onDecline: () -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background)
    ) {
        // weight(1f) sizes this box after the row is measured, so long content is squeezed instead
        // of pushing the buttons off screen; statusBarsPadding keeps it clear of the status bar,
        // and passing content here runs the slot in BoxScope.
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .weight(1f)
                .fillMaxWidth(),
            content = content,
        )

        // navigationBarsPadding comes before padding(Dimens.dp16), so the 16dp is added on top of
        // the system navigation inset, and the repeated background paints that inset area too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colors.background)
                .navigationBarsPadding()
                .padding(Dimens.dp16),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // Decline is the secondary, left-hand action and agree the primary, right-hand one, as
            // SpaceAround keeps their order.
            SecondaryButton(
                onClick = onDecline,
                label = stringResource(R.string.btn_decline)
            )

            PrimaryButton(
                onClick = { onAgree() },
                label = stringResource(R.string.btn_agree)
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xffffff)
@Composable
fun PreviewTermsScreen() {
    // Empty callbacks make both buttons inert in the preview; only the slot placement and button
    // bar are checked.
    TermsScreen(
        onAgree = {},
        onDecline = {}
    ) {
        // If you don't see this in preview, you did not put it into Box.
        Text("Content")
    }
}
