package com.ft.ftchinese.ui.account.overview

import android.content.res.Resources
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
 * Creates one FtcAccountState and reuses it across recompositions.
 */
@Composable
fun rememberFtcAccountState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connectionState: State<ConnectionState> = connectivityState()
) : FtcAccountState {
    // Keyed only on scaffold state and resources, so passing a different scope or connectionState
    // alone keeps the existing FtcAccountState.
    return  remember(state, resources) {
        FtcAccountState(state, scope, resources, connectionState)
    }
}
