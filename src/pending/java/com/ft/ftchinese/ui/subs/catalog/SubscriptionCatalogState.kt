package com.ft.ftchinese.ui.subs.catalog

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

@Composable
fun rememberSubscriptionCatalogState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    connectionState: State<ConnectionState> = connectivityState(),
    context: Context = LocalContext.current
): SubscriptionCatalogState {
    // Keyed on scaffoldState and connectionState only, so a new scope or context alone keeps the
    // existing state object, which still holds the ones passed when it was created.
    return remember(scaffoldState, connectionState) {
        SubscriptionCatalogState(scaffoldState, scope, connectionState, context)
    }
}
