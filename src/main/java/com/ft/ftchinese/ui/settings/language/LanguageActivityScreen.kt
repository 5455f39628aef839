/*
 * Shows a settings list with one row per AppLanguage, each with a square checkbox, driven by a
 * LanguageSettingState that is remembered for the current Context. Tapping the row and toggling
 * the checkbox both call state.select, so either gesture has the same effect. Each row's selected
 * flag comes from state.selected, which is Compose state, so a selection recomposes the list and
 * moves the check mark.
 */
package com.ft.ftchinese.ui.settings.language

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.model.settings.AppLanguage
import com.ft.ftchinese.ui.components.CheckVariant
import com.ft.ftchinese.ui.components.OCheckbox
import com.ft.ftchinese.ui.components.SelectableRow

/**
 * Keyed on context, so the state, and the language it reads at creation, is rebuilt only when the
 * Context instance changes, not on every recomposition.
 */
@Composable
private fun rememberLanguageSettingState(
    context: Context = LocalContext.current
) = remember(context) {
    LanguageSettingState(context)
}

@Composable
fun LanguageActivityScreen() {
    val context = LocalContext.current
    val state: LanguageSettingState = rememberLanguageSettingState(context)

    Column(
        Modifier.fillMaxSize()
    ) {
        // selectableGroup marks these rows as one single-choice group for accessibility services.
        Column(
            Modifier
                .fillMaxWidth()
                .selectableGroup()
        ) {
            // Rows follow the enum's declaration order.
            AppLanguage.values().forEach { language ->
                val isSelected = state.selected == language

                SelectableRow(
                    selected = isSelected,
                    onClick = {
                        state.select(context, language)
                    },
                    leading = {
                        OCheckbox(
                            checked = isSelected,
                            onCheckedChange = {
                                state.select(context, language)
                            },
                            variant = CheckVariant.Square,
                        )
                    }
                ) {
                    Text(
                        text = stringResource(language.labelId),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
