/*
 * Hosts the My subscription screen. The activity sets its result to OK up front, then renders a
 * Scaffold with a toolbar around MemberActivityScreen. That screen reads the account from
 * UserViewModel's LiveData and closes the activity when there is none. It then routes each action:
 * the paywall option starts SubsActivity, whose OK result reloads the account; switching Stripe
 * auto-renew off only opens a confirm dialog before cancelStripe runs; switching it on reactivates
 * at once. Refresh, cancel and reactivate all receive the account together with
 * userViewModel::saveAccount, and the membership state's progress drives the pull-refresh
 * indicator.
 */
package com.ft.ftchinese.ui.subs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.Toolbar
import com.ft.ftchinese.ui.subs.member.CancelStripeDialog
import com.ft.ftchinese.ui.subs.member.MemberScreen
import com.ft.ftchinese.ui.subs.member.SubsOptionRow
import com.ft.ftchinese.ui.subs.member.rememberMembershipState
import com.ft.ftchinese.ui.theme.OTheme
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * My subscription: the membership's status, a way to the paywall and the auto-renewal of a
 * Stripe subscription, turned off only after the reader confirms. The result is always OK.
 */
class MemberActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to this activity and shared with the screen through its
        // parameter.
        val userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        // Set before any content, so every exit, including back or the toolbar arrow, reports OK
        // to the caller.
        setResult(Activity.RESULT_OK)

        setContent {
            OTheme {
                val scaffoldState = rememberScaffoldState()
                Scaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .systemBarsPadding(),
                    scaffoldState = scaffoldState,
                    topBar = {
                        Toolbar(
                            title = stringResource(id = R.string.title_my_subs),
                            onBack = { finish() },
                        )
                    },
                ) { innerPadding ->
                    Box(modifier = Modifier.padding(innerPadding)) {
                        // onExit finishes the activity, just as the toolbar's back button does.
                        MemberActivityScreen(userViewModel, scaffoldState, onExit = { finish() })
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun launch(launcher: ActivityResultLauncher<Intent>, context: Context) {
            launcher.launch(Intent(context, MemberActivity::class.java))
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun MemberActivityScreen(
    userViewModel: UserViewModel,
    scaffoldState: ScaffoldState,
    onExit: () -> Unit,
) {
    val context = LocalContext.current
    // observeAsState gives null when the LiveData holds no account, and the screen then leaves at
    // once.
    val account = userViewModel.accountLiveData.observeAsState().value
    if (account == null) {
        // Called during composition, so the activity finishes and nothing below is composed.
        onExit()
        return
    }
    val state = rememberMembershipState(scaffoldState)
    // Set by both the auto-renew switch and the cancel option. The dialog is hidden before
    // cancelStripe runs, and also on dismiss.
    var showCancel by remember { mutableStateOf(false) }

    // Only an OK result reloads the account. SubsActivity always sets OK, so returning from the
    // paywall always reloads.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            userViewModel.reloadAccount()
        }
    }

    if (showCancel) {
        // Confirming first hides the dialog, then asks the state to cancel, passing saveAccount as
        // the callback.
        CancelStripeDialog(
            onConfirm = {
                showCancel = false
                state.cancelStripe(account, userViewModel::saveAccount)
            },
            onDismiss = { showCancel = false },
        )
    }

    // refreshing follows state.progress, so the indicator shows whenever that flag is true, not
    // only after a pull.
    val refreshState = rememberPullRefreshState(
        refreshing = state.progress.value,
        onRefresh = { state.refresh(account, userViewModel::saveAccount) },
    )

    Box(modifier = Modifier.pullRefresh(refreshState)) {
        // An off switch never cancels directly; it only opens the confirm dialog. An on switch
        // reactivates straight away.
        MemberScreen(
            member = account.membership,
            onStripeAutoRenewChange = { checked ->
                if (checked) {
                    state.reactivateStripe(account, userViewModel::saveAccount)
                } else {
                    showCancel = true
                }
            },
            onSubsOption = {
                when (it) {
                    // Uses the result launcher, so a purchase made on the paywall is reflected by
                    // the account reload.
                    SubsOptionRow.GoToPaywall -> SubsActivity.launch(launcher, context)
                    SubsOptionRow.CancelStripe -> showCancel = true
                    SubsOptionRow.ReactivateStripe -> state.reactivateStripe(account, userViewModel::saveAccount)
                }
            },
        )
        PullRefreshIndicator(
            refreshing = state.progress.value,
            state = refreshState,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }
}
