/*
 * Builds and keeps the member screen's state holder, whose methods each run one account call
 * through launchCall and hand an updated account to a callback. rememberMembershipState creates
 * the holder once and rebuilds it only when the scaffold state, resources or connectivity state
 * change; a new coroutine scope alone does not rebuild it.
 */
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
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.repository.AccountRepo
import com.ft.ftchinese.repository.cancelSub
import com.ft.ftchinese.repository.reactivateSub
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.R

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

/**
 * The member screen's calls: reload the account, and turn a Stripe subscription's auto-renewal
 * off or on. Each hands the updated account to its caller.
 */
class MembershipState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    net: State<ConnectionState>,
) : BaseState(scaffoldState, scope, resources, net) {
    fun refresh(account: Account, onDone: (Account) -> Unit) {
        // The account returned by the repository is passed to onDone whole.
        launchCall({ AccountRepo.refresh(account) }, onSuccess = onDone)
    }

    fun cancelStripe(account: Account, onDone: (Account) -> Unit) {
        launchCall({ cancelSub(account) }) {
            // Only the membership from the call's result replaces the caller's; every other
            // account field is kept, and onDone runs before the snackbar appears.
            onDone(account.copy(membership = it.membership))
            showSnackBar(R.string.auto_renew_off)
        }
    }

    fun reactivateStripe(account: Account, onDone: (Account) -> Unit) {
        launchCall({ reactivateSub(account) }) {
            // Same merge as cancelStripe, followed by the auto-renew-on message.
            onDone(account.copy(membership = it.membership))
            showSnackBar(R.string.auto_renew_on)
        }
    }
}
