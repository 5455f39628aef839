/*
 * Keeps one text input's value, touched flag and error message as Compose state, and checks the
 * value against a list of rules. The valid flag is derived state, so it re-evaluates the rules
 * when field changes, and a failing rule writes its message into error.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf

import com.ft.ftchinese.ui.validator.ValidationRule

class InputState(
    initialValue: String = "",
    private val rules: List<ValidationRule> = emptyList()
) {

    val field: MutableState<String> = mutableStateOf(initialValue)
    val touched: MutableState<Boolean> = mutableStateOf(false)

    val error: MutableState<String> = mutableStateOf("")

    // Stops at the first failing rule and records its message.
    private fun validate(): Boolean {
        for (r in rules) {
            // Rules run in list order, so the first failure's message wins; with an empty list the
            // value is always valid.
            if (!r.predicate(field.value)) {
                error.value = r.message
                return false
            }
        }
        return true
    }

    val valid: State<Boolean> = derivedStateOf {
        validate()
    }

    fun onValueChanged(newValue: String) {
        // Erasing back to blank or whitespace, such as "  ", sets touched back to false.
        touched.value = newValue.isNotBlank()
        field.value = newValue
    }

    fun clear() {
        field.value = ""
        touched.value = false
        error.value = ""
    }
}
