package com.ft.ftchinese.ui.settings.overview

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

/**
 * Creates a PrefState that survives recomposition, filling any omitted argument from the current
 * composition.
 */
@Composable
fun rememberPrefState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    connectionState: State<ConnectionState> = connectivityState(),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current
) = remember(scaffoldState, connectionState) {
    // Only scaffoldState and connectionState are remember keys, so a new coroutineScope or context
    // reuses the existing PrefState.
    PrefState(
        scaffoldState,
        coroutineScope,
        connectionState,
        context
    )
}
