/*
 * Reads the font size from SettingStore once when built and keeps it in Compose state, so onSelect
 * both stores a new size and updates the screen.
 */
package com.ft.ftchinese.ui.settings.fontsize

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.model.enums.FontSize
import com.ft.ftchinese.store.SettingStore

/**
 * The article font size: the stored choice, and a new choice stored as it is made.
 */
class SettingState(context: Context) {
    private val store = SettingStore.getInstance(context)

    var currentFontSize by mutableStateOf(store.loadFontSize())
        private set

    fun onSelect(size: FontSize) {
        store.saveFontSize(size)
        currentFontSize = size
    }
}

@Composable
fun rememberSettingState(
    context: Context = LocalContext.current,
) = remember(context) {
    // Keyed on context, so a new context builds a fresh state that reloads the stored size.
    SettingState(context)
}
