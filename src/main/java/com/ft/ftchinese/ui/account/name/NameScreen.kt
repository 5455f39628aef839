/*
 * Renders a user-name form: a text input seeded with the current name and checked against two
 * rules, and a save button that passes the typed text to onSave.
 */
package com.ft.ftchinese.ui.account.name

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview

import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.TextInput
import com.ft.ftchinese.ui.components.rememberInputState
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.validator.ValidationRule
import com.ft.ftchinese.ui.validator.Validator

@Composable
fun NameScreen(
    userName: String,
    loading: Boolean,
    onSave: (String) -> Unit,
) {
    // The new name must differ from the current one.
    val validator = remember(userName) {
        { input: String ->
            input != userName
        }
    }

    // Rules are rebuilt on each recomposition. A 33-character name fails the 32-character limit
    // with the first message, and entering the current name again fails the second rule.
    val rules = listOf(
        ValidationRule(Validator.maxLength(32), "过长"),
        ValidationRule(validator, "不能与当前用户名相同")
    )

    // The input starts with the current name, which the second rule rejects, so the user has to
    // change the text before it passes.
    val state = rememberInputState(
        initialValue = userName,
        rules = rules
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.dp16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TextInput(
            label = stringResource(R.string.label_user_name),
            state = state,
            keyboardType = KeyboardType.Ascii,
        )

        Spacer(
            modifier = Modifier.height(Dimens.dp16)
        )

        // Save stays disabled while the input is invalid or a request is still loading, so the
        // same name cannot be submitted twice during a save.
        PrimaryBlockButton(
            onClick = {
                onSave(state.field.value)
            },
            enabled = state.valid.value && !loading,
        )
    }
}

/**
 * Design-time preview with a fixed name, no loading and a save callback that does nothing.
 */
@Preview
@Composable
fun PreviewUpdateNameScreen() {
    NameScreen(
        userName = "Test Name",
        loading = false,
        onSave = {}
    )
}
