/*
 * Deletes the account and reports how it ended through dropped, which the screen reads to choose
 * what to show. A successful answer sets Success, and a 422 sets SubsExists instead of an error
 * message. After acting on either, the reader calls resetDropped; nothing else clears it.
 */
package com.ft.ftchinese.ui.account.delete

import android.content.res.Resources
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.model.fetch.APIError
import com.ft.ftchinese.model.request.AccountDropped
import com.ft.ftchinese.model.request.EmailPasswordParams
import com.ft.ftchinese.repository.asyncDeleteAccount
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

class DeleteAccountState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connState: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, connState) {

    /**
     * Only this class writes it; the screen can only clear it, through resetDropped.
     */
    var dropped by mutableStateOf<AccountDropped?>(null)
        private set

    fun resetDropped() {
        dropped = null
    }

    // The API answers 422 while the account still has a valid subscription.
    fun drop(userId: String, params: EmailPasswordParams) = launchCall(
        call = { asyncDeleteAccount(userId, params) },
        onError = { e ->
            (e is APIError && e.statusCode == 422).also { if (it) dropped = AccountDropped.SubsExists }
        },
    ) {
        // Reached only with a non-null answer; a null becomes an error result in launchCall. Any
        // other failure, such as an APIError with status 401, makes onError return false, so
        // dropped stays as it was.
        dropped = AccountDropped.Success
    }
}

@Composable
fun rememberDeleteAccountState(
    scaffold: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connState: State<ConnectionState> = connectivityState(),
) = remember(scaffold, resources) {
    DeleteAccountState(scaffold, scope, resources, connState)
}
