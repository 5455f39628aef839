package com.ft.ftchinese.ui.subs.member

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
 * Keeps one MembershipState across recompositions and rebuilds it only when scaffoldState,
 * resources or net changes. The scope is not a key, so a new scope alone is ignored.
 */
@Composable
fun rememberMembershipState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    net: State<ConnectionState> = connectivityState()
) = remember(scaffoldState, resources, net) {
    MembershipState(
        scaffoldState,
        scope,
        resources,
        net
    )
}
