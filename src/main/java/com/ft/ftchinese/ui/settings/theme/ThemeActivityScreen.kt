/*
 * Offers three night-mode choices as one single-choice group. Picking a row updates the local
 * selection that drives the round checkboxes, saves the mode in SettingStore and applies it
 * app-wide through AppCompatDelegate, which recreates running activities when the mode changes.
 * The stored mode is read once, when the screen first composes.
 */
package com.ft.ftchinese.ui.settings.theme

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.store.SettingStore
import com.ft.ftchinese.ui.components.CheckVariant
import com.ft.ftchinese.ui.components.OCheckbox
import com.ft.ftchinese.ui.components.SelectableRow

/**
 * Each label resource is paired with the AppCompatDelegate mode that is saved and applied; the
 * list order is the display order.
 */
private val themes = listOf(
    R.string.app_theme_system to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
    R.string.app_theme_light to AppCompatDelegate.MODE_NIGHT_NO,
    R.string.app_theme_dark to AppCompatDelegate.MODE_NIGHT_YES,
)

/**
 * Light, dark or the system's choice; the choice is stored and applied at once.
 */
@Composable
fun ThemeActivityScreen() {
    val store = SettingStore.getInstance(LocalContext.current)
    // Read once per composition lifetime. A stored value matching none of the three modes leaves
    // every row unchecked.
    var selected by remember { mutableStateOf(store.loadNightMode()) }

    Column(modifier = Modifier.fillMaxWidth().selectableGroup()) {
        // The row and its checkbox call the same select, so tapping either one does the same three
        // steps.
        themes.forEach { (labelId, mode) ->
            val select = {
                selected = mode
                store.saveNightMode(mode)
                AppCompatDelegate.setDefaultNightMode(mode)
            }
            // The row and the checkbox both test selected == mode, so they always agree.
            SelectableRow(
                selected = selected == mode,
                onClick = select,
                leading = {
                    OCheckbox(
                        checked = selected == mode,
                        onCheckedChange = { select() },
                        variant = CheckVariant.Circle,
                    )
                },
            ) {
                Text(text = stringResource(labelId), modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
