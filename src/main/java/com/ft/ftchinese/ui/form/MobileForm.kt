/*
 * Renders a form for setting a mobile number, with an SMS verification code field and a save
 * button. Two input states hold and validate the phone and the code. The code field's trailing
 * button passes the current phone text to onRequestCode, and the save button packs both values
 * into a MobileFormValue for onSave. The caller owns loading and timerState; the form only reads
 * them to enable or disable its buttons and never starts the timer itself.
 */
package com.ft.ftchinese.ui.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview

import com.ft.ftchinese.R
import com.ft.ftchinese.model.request.MobileFormValue
import com.ft.ftchinese.ui.components.BodyText2
import com.ft.ftchinese.ui.components.PlainTextButton
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.TextInput
import com.ft.ftchinese.ui.components.TimerState
import com.ft.ftchinese.ui.components.rememberInputState
import com.ft.ftchinese.ui.components.rememberTimerState
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.validator.ValidationRule
import com.ft.ftchinese.ui.validator.ruleMobileValid
import com.ft.ftchinese.ui.validator.verifierRule

@Composable
fun MobileForm(
    defaultMobile: String,
    loading: Boolean,
    timerState: TimerState,
    buttonText: String = stringResource(id = R.string.btn_save),
    onRequestCode: (String) -> Unit,
    onSave: (MobileFormValue) -> Unit
) {
    // The phone must pass ruleMobileValid and also differ from defaultMobile, so the prefilled
    // value starts invalid: leaving "13800000000" unchanged keeps both buttons disabled until the
    // user types a different number.
    val mobile = rememberInputState(
        initialValue = defaultMobile,
        rules = listOf(
            ruleMobileValid,
            ValidationRule(
                predicate = { it != defaultMobile },
                message = "手机已设置"
            )
        )
    )
    val code = rememberInputState(
        rules = listOf(verifierRule(6))
    )

    // Save becomes clickable only when both fields pass all their rules and no request is in
    // flight.
    val formValid = mobile.valid.value && code.valid.value && !loading
    val buttonEnabled = formValid && !loading

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TextInput(
            label = stringResource(id = R.string.mobile_phone),
            state = mobile,
            keyboardType = KeyboardType.Number
        )
        BodyText2(
            text = stringResource(id = R.string.mobile_mainland_only)
        )
        BodyText2(
            text = stringResource(id = R.string.mobile_login_signup_notice)
        )
        BodyText2(
            text = stringResource(id = R.string.mobile_sms_delay_notice)
        )
        Spacer(modifier = Modifier.height(Dimens.dp8))

        // The request-code button needs a valid phone, a stopped timer and no loading; its label
        // shows the timer's text, so a countdown replaces the caption while it runs.
        TextInput(
            label = stringResource(id = R.string.mobile_verification_code),
            state = code,
            trailingIcon = {
                PlainTextButton(
                    onClick = {
                        onRequestCode(mobile.field.value)
                    },
                    enabled = mobile.valid.value && !timerState.isRunning && !loading,
                    text = timerState.text.value
                )
            },
            keyboardType = KeyboardType.Number,
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))

        // The raw field texts are sent unchanged; any trimming or normalising is left to onSave.
        PrimaryBlockButton(
            onClick = {
                onSave(
                    MobileFormValue(
                        mobile = mobile.field.value,
                        code = code.field.value
                    )
                )
            },
            enabled = buttonEnabled,
            text = buttonText
        )
    }
}

@Preview
@Composable
fun PreviewMobileForm() {
    // defaultMobile equals the initial phone value, so the preview always shows the phone failing
    // its second rule and both buttons disabled.
    MobileForm(
        defaultMobile = "1234567890",
        loading = false,
        timerState = rememberTimerState(),
        onRequestCode = {},
        onSave = {}
    )
}
