/*
 * Runs the email screen's two requests through launchCall: asking for a verification letter and
 * changing the email. A change stores the returned account in updated for the caller to pick up,
 * while a letter request only shows a snackbar.
 */
package com.ft.ftchinese.ui.account.email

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
import com.ft.ftchinese.model.reader.BaseAccount
import com.ft.ftchinese.repository.asyncRequestVerification
import com.ft.ftchinese.repository.asyncUpdateEmail
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

class UpdateEmailState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    /**
     * Null until a change succeeds. Nothing here resets it, so it keeps the latest returned
     * account for the state's life.
     */
    val updated: MutableState<BaseAccount?> = mutableStateOf(null)

    fun requestVrfLetter(ftcId: String) = launchCall({ asyncRequestVerification(ftcId) }) {
        showSnackBar(R.string.email_vrf_letter_sent)
    }

    /**
     * A null answer from asyncUpdateEmail never reaches this block, so updated is left as it was.
     * Success ends with the same letter-sent message that requestVrfLetter shows.
     */
    fun updateEmail(ftcId: String, email: String) = launchCall({ asyncUpdateEmail(ftcId, email) }) {
        updated.value = it
        showSnackBar(R.string.email_vrf_letter_sent)
    }
}

@Composable
fun rememberUpdateEmailState(
    scaffold: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
) = remember(scaffold, resources) {
    UpdateEmailState(scaffold, scope, resources, connState)
}
