/*
 * Lays out the mobile-number screen as a full-size column padded by Dimens.dp16 that holds one
 * MobileForm, passing every argument straight through so the caller keeps loading state, timer and
 * callbacks.
 */
package com.ft.ftchinese.ui.account.mobile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.ft.ftchinese.model.request.MobileFormValue
import com.ft.ftchinese.ui.components.TimerState
import com.ft.ftchinese.ui.components.rememberTimerState
import com.ft.ftchinese.ui.form.MobileForm
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun MobileScreen(
    currentMobile: String,
    loading: Boolean,
    timerState: TimerState,
    onRequestCode: (String) -> Unit,
    onSave: (MobileFormValue) -> Unit,
) {
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(Dimens.dp16)
    ) {

        // currentMobile is renamed to the form's defaultMobile, and the caller's own timerState
        // instance is handed over unchanged.
        MobileForm(
            defaultMobile = currentMobile,
            loading = loading,
            timerState = timerState,
            onRequestCode = onRequestCode,
            onSave = onSave,
        )
    }
}

@Preview
@Composable
fun PreviewMobileScreen() {
    // Preview feeds a sample number, a freshly remembered timer and no-op callbacks, so requesting
    // a code or saving does nothing here.
    MobileScreen(
        currentMobile = "123456789",
        loading = false,
        timerState = rememberTimerState(),
        onRequestCode = {},
        onSave = {},
    )
}
