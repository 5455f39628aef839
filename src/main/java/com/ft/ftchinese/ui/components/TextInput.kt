/*
 * Form text fields driven by an InputState. rememberInputState keeps one state per call site
 * across recompositions. TextInput draws the state's field value and passes each edit to the
 * state's onValueChanged. It then reads the touched, valid and error values back from the state to
 * decide whether a message shows. PasswordInput wraps TextInput and keeps its own visibility flag,
 * which sets both the text masking and the eye icon.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.validator.ValidationRule

/**
 * remember has no keys, so initialValue and rules are read only on the first composition; passing
 * different ones later changes nothing for this call site.
 */
@Composable
fun rememberInputState(
    initialValue: String = "",
    rules: List<ValidationRule> = emptyList(),
) = remember {
    InputState(initialValue, rules)
}

/**
 * An outlined field bound to state. The rule message shows under it once the user has typed
 * something that fails a rule.
 */
@Composable
fun TextInput(
    label: String,
    state: InputState,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: @Composable (() -> Unit)? = null,
) {
    // Both flags must agree: while touched is false no message shows, even if valid is already
    // false.
    val showError = state.touched.value && !state.valid.value

    Column(modifier = modifier) {
        // The keyboard type only selects the soft keyboard layout; it does not limit which
        // characters can be entered.
        OutlinedTextField(
            value = state.field.value,
            onValueChange = state::onValueChanged,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = label) },
            trailingIcon = trailingIcon,
            isError = showError,
            visualTransformation = visualTransformation,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            colors = OTextFieldDefaults.outlineTextFieldColors(),
        )

        // The message is placed inside the same Column below the field, so the layout grows by one
        // caption line while it shows.
        if (showError) {
            Text(
                text = state.error.value,
                color = MaterialTheme.colors.error,
                style = MaterialTheme.typography.caption,
            )
        }
    }
}

/**
 * A TextInput that hides its text until the eye icon is tapped.
 */
@Composable
fun PasswordInput(
    label: String,
    state: InputState,
    modifier: Modifier = Modifier,
) {
    // This flag is local to this call, not held in InputState, so the text is hidden again
    // whenever PasswordInput leaves composition and comes back.
    var visible by remember { mutableStateOf(false) }

    TextInput(
        label = label,
        state = state,
        modifier = modifier,
        keyboardType = KeyboardType.Password,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            IconButton(onClick = { visible = !visible }) {
                // The icon shows what a tap will do: visibility_off while the text is shown,
                // visibility while it is masked.
                Icon(
                    painter = painterResource(
                        id = if (visible) R.drawable.ic_baseline_visibility_off_24 else R.drawable.ic_baseline_visibility_24
                    ),
                    contentDescription = null,
                )
            }
        },
    )
}
