package com.ft.ftchinese.ui.article.chl

import android.content.Context

import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

import com.ft.ftchinese.model.settings.AppLanguage
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState

import kotlinx.coroutines.CoroutineScope

private const val TAG = "ChannelState"

/**
 * The defaults read the current theme and app language at composition time.
 */
@Composable
fun rememberChannelState(
    state: ScaffoldState = rememberScaffoldState(),
    connectionState: State<ConnectionState> = connectivityState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current,
    isLight: Boolean = MaterialTheme.colors.isLight,
    language: AppLanguage = AppLanguageManager.current(context),
): ChannelState {
    // Rebuilt only when the scaffold state, connectivity State object, light theme flag or
    // language changes. A new scope or context alone keeps the earlier instance, which still holds
    // the old ones.
    return remember(
        state,
        connectionState,
        isLight,
        language
    ) {
        ChannelState(
            state,
            scope,
            connectionState,
            context,
            isLight,
            language
        )
    }
}
