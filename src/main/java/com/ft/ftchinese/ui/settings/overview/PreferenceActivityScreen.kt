/*
 * Builds the settings overview from the rows its remembered state produces for the signed-in flag.
 * Navigation is left to onNavigate, which each PreferenceRow receives as its click handler.
 */
package com.ft.ftchinese.ui.settings.overview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The settings overview: one row per setting, each opening its screen.
 */
@Composable
fun PreferenceActivityScreen(
    scaffoldState: ScaffoldState,
    signedIn: Boolean,
    onNavigate: (SettingScreen) -> Unit,
) {
    val state = rememberPrefState(scaffoldState)

    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        // A divider follows every row, the last one included, and the column scrolls when the rows
        // overflow.
        state.rows(signedIn).forEach { row ->
            PreferenceRow(row = row, onClick = onNavigate)
            Divider()
        }
    }
}
