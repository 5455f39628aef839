@file:JvmName("AddressStateKt")

package com.ft.ftchinese.ui.account.address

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
 * Keeps one AddressState across recompositions, rebuilding it only when the scaffold state or
 * resources change.
 */
@Composable
fun rememberAddressState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connectionState: State<ConnectionState> = connectivityState()
)= remember(state, resources) {
    // scope and connectionState are not remember keys, so new values passed later are ignored
    // until a rebuild.
    AddressState(state, scope, resources, connectionState)
}
