/*
 * Holds the reader's address for a Compose screen and loads or saves it through the API. Both
 * calls go through launchCall, which runs them off the main thread and hands only a non-null
 * answer to the block that stores it in address. rememberAddressState keeps one instance per
 * scaffold state and resources.
 */
package com.ft.ftchinese.ui.account.address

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
import com.ft.ftchinese.R
import com.ft.ftchinese.model.reader.Address
import com.ft.ftchinese.repository.asyncLoadAddress
import com.ft.ftchinese.repository.asyncUpdateAddress
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

class AddressState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    // Null until the saved address has loaded.
    val address: MutableState<Address?> = mutableStateOf(null)

    /**
     * A null answer leaves address as it was, and the snackbar shows an error instead.
     */
    fun load(ftcId: String) = launchCall({ asyncLoadAddress(ftcId) }) {
        address.value = it
    }

    /**
     * The answer of asyncUpdateAddress, not value itself, becomes the shown address, and the
     * prompt shows only once that answer arrives.
     */
    fun update(ftcId: String, value: Address) = launchCall({ asyncUpdateAddress(ftcId, value) }) {
        address.value = it
        showSnackBar(R.string.prompt_account_updated)
    }
}

@Composable
fun rememberAddressState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connectionState: State<ConnectionState> = connectivityState()
)= remember(state, resources) {
    // Keyed only on state and resources, so a new scope or connection state alone keeps the
    // earlier instance.
    AddressState(state, scope, resources, connectionState)
}
