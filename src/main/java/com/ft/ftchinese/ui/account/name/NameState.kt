/*
 * Changes the account's name through launchCall and publishes the account the API returns in
 * updated, for the screen's caller to store.
 */
package com.ft.ftchinese.ui.account.name

import android.content.res.Resources
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.model.reader.BaseAccount
import com.ft.ftchinese.repository.asyncUpdateName
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

class NameState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    // The account as the API returns it after a change.
    val updated: MutableState<BaseAccount?> = mutableStateOf(null)

    /**
     * Only a non-null answer lands here. A null or failed call leaves updated as it was, and since
     * nothing clears it, a second successful change overwrites it with the newer account.
     */
    fun changeName(ftcId: String, name: String) = launchCall({ asyncUpdateName(ftcId, name) }) {
        updated.value = it
    }
}

/**
 * Like the other account states, the instance is remembered against scaffold and resources only.
 */
@Composable
fun rememberNameState(
    scaffold: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
) = remember(scaffold, resources) {
    NameState(scaffold, scope, resources, connState)
}
