package com.ft.ftchinese.ui.account.address

import android.content.res.Resources
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.ft.ftchinese.R
import com.ft.ftchinese.model.reader.Address
import com.ft.ftchinese.repository.asyncLoadAddress
import com.ft.ftchinese.repository.asyncUpdateAddress
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import kotlinx.coroutines.CoroutineScope

class AddressState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    // Null until the saved address has loaded.
    val address: MutableState<Address?> = mutableStateOf(null)

    fun load(ftcId: String) = launchCall({ asyncLoadAddress(ftcId) }) {
        address.value = it
    }

    fun update(ftcId: String, value: Address) = launchCall({ asyncUpdateAddress(ftcId, value) }) {
        address.value = it
        showSnackBar(R.string.prompt_account_updated)
    }
}
