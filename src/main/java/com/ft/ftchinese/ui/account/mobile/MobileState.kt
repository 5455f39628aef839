/*
 * Runs the two requests of a mobile change, asking for an SMS code and submitting the new number,
 * and exposes their outcomes as state the screen watches. codeSent is raised when a code is sent
 * and cleared by the screen once its timer starts. updated receives the account returned by a
 * change.
 */
package com.ft.ftchinese.ui.account.mobile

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
import com.ft.ftchinese.model.request.MobileFormValue
import com.ft.ftchinese.model.request.SMSCodeParams
import com.ft.ftchinese.repository.asyncRequestSMSCode
import com.ft.ftchinese.repository.asyncUpdateMobile
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

class MobileState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    // Raised once an SMS code has been sent, so the caller starts the countdown.
    val codeSent: MutableState<Boolean> = mutableStateOf(false)

    val updated: MutableState<BaseAccount?> = mutableStateOf(null)

    /**
     * This only ever sets codeSent to true. If it is still true from an earlier code, the write
     * changes nothing observable, so the caller must clear it between codes.
     */
    fun requestCode(ftcId: String, mobile: String) = launchCall({ asyncRequestSMSCode(ftcId, SMSCodeParams(mobile)) }) {
        codeSent.value = true
    }

    /**
     * A null answer never reaches here, which leaves updated as it was; nothing in this class
     * clears it.
     */
    fun changeMobile(ftcId: String, value: MobileFormValue) = launchCall({ asyncUpdateMobile(ftcId, value) }) {
        updated.value = it
    }
}

@Composable
fun rememberMobileState(
    scaffold: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
) = remember(scaffold, resources) {
    MobileState(scaffold, scope, resources, connState)
}
