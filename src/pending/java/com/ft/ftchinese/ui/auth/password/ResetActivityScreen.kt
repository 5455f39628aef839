package com.ft.ftchinese.ui.auth.password

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ft.ftchinese.model.request.PasswordResetParams
import com.ft.ftchinese.ui.components.ProgressLayout
import kotlin.text.isNullOrBlank

@Composable
fun ResetActivityScreen(
    email: String,
    token: String?,
    scaffoldState: ScaffoldState,
    onSuccess: () -> Unit
) {
    val state = rememberResetPasswordState(scaffoldState)

    // The dialog is composed alongside the form, not instead of it, so the form stays on screen
    // after success.
    if (state.success) {
        AlertPasswordReset(onSuccess)
    }

    // A null or blank token returns before the form is composed, so startReset only ever receives
    // a non-blank token.
    if (token.isNullOrBlank()) {
        state.showSnackBar("Missing parameter token")
        return
    }

    ProgressLayout(modifier = Modifier.fillMaxSize(), loading = state.progress.value) {
        ResetScreen(
            email = email,
            onSubmit = {
                state.startReset(PasswordResetParams(token, it))
            },
            isLoading = state.progress.value,
        )
    }
}
