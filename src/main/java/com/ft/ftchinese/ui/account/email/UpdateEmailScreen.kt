/*
 * Shows the current email, offers a verification letter while it is unverified, and takes a new
 * email that must pass validation before saving. The rule list feeds the input state, whose valid
 * flag gates the save button. Each button only calls back to the caller, and loading disables
 * both.
 */
package com.ft.ftchinese.ui.account.email

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.BodyText2
import com.ft.ftchinese.ui.components.PlainTextButton
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.TextInput
import com.ft.ftchinese.ui.components.rememberInputState
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.validator.ValidationRule
import com.ft.ftchinese.ui.validator.ruleEmailValid

/**
 * The current email, a request for a verification letter while it is unverified, and a form for a
 * new email, which must be valid and differ from the current one before it can be saved.
 */
@Composable
fun UpdateEmailScreen(
    currentEmail: String,
    verified: Boolean,
    loading: Boolean,
    onSendVerify: () -> Unit,
    onUpdateEmail: (String) -> Unit,
) {
    // Read here because stringResource is composable and may not be called inside remember's
    // block.
    val unchanged = stringResource(id = R.string.error_email_unchanged)
    val rules = remember(currentEmail) {
        listOf(ruleEmailValid, ValidationRule({ it != currentEmail }, unchanged))
    }
    val email = rememberInputState(rules = rules)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.dp16)
    ) {
        BodyText2(text = "${stringResource(id = R.string.label_current_email)}: $currentEmail")

        // Both buttons use the same loading flag, so while either request runs, neither button can
        // start another.
        if (!verified) {
            BodyText2(text = stringResource(id = R.string.instruct_verify_email))
            PlainTextButton(
                onClick = onSendVerify,
                enabled = !loading,
                text = stringResource(id = R.string.btn_request_verify),
            )
        }

        Spacer(modifier = Modifier.height(Dimens.dp16))

        TextInput(
            label = stringResource(id = R.string.label_new_email),
            state = email,
            keyboardType = KeyboardType.Email,
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))

        PrimaryBlockButton(
            onClick = { onUpdateEmail(email.field.value) },
            enabled = email.valid.value && !loading,
            text = stringResource(id = R.string.btn_save),
        )
    }
}
