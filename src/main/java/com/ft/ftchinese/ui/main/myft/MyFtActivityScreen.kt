/*
 * Builds the My FT tab. It reads the user's account and login state from a UserViewModel and
 * renders MyFtScreen with an avatar header. A row press either switches the in-app screen through
 * onNavigate or opens another activity. The membership, subscription, account and login activities
 * all go through one shared result launcher. When any of them returns RESULT_OK, the account is
 * reloaded and a toast reports a sign-in or a deletion.
 */
package com.ft.ftchinese.ui.main.myft

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ft.ftchinese.R
import com.ft.ftchinese.model.content.WebpageMeta
import com.ft.ftchinese.repository.CustomerCareUrl
import com.ft.ftchinese.ui.account.AccountActivity
import com.ft.ftchinese.ui.auth.AuthActivity
import com.ft.ftchinese.ui.main.home.MainNavScreen
import com.ft.ftchinese.ui.settings.SettingsActivity
import com.ft.ftchinese.ui.subs.MemberActivity
import com.ft.ftchinese.ui.subs.SubsActivity
import com.ft.ftchinese.ui.util.AccountAction
import com.ft.ftchinese.ui.util.IntentsUtil
import com.ft.ftchinese.ui.util.UriUtils
import com.ft.ftchinese.ui.util.toast
import com.ft.ftchinese.ui.webpage.WebpageActivity
import com.ft.ftchinese.viewmodel.UserViewModel

@Composable
fun MyFtActivityScreen(
    model: UserViewModel = viewModel(),
    onNavigate: (MainNavScreen) -> Unit,
) {
    val ctx = LocalContext.current

    // This state holds null until the LiveData first emits, so every read of it below uses safe
    // calls.
    val accountState = model.accountLiveData.observeAsState()
    // The initial false makes the screen render as logged out before the first emission arrives.
    val loggedInState = model.loggedInLiveData.observeAsState(initial = false)

    // One launcher serves all four launched activities, so the callback cannot tell which one
    // returned and depends only on the action carried in the result intent.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            // The reload runs for every OK result, even when the intent has no data or carries an
            // action that is neither SignedIn nor Deleted.
            model.reloadAccount()

            it.data?.let { data ->
                when (IntentsUtil.getAccountAction(data)) {
                    AccountAction.SignedIn -> {
                        ctx.toast(R.string.login_success)
                    }
                    AccountAction.Deleted -> {
                        ctx.toast(R.string.message_account_deleted)
                    }
                    else -> {}
                }
            }

        }
    }

    // The logout dialog is shown while this flag is true; confirming logs out and clears the flag,
    // and dismissing only clears it.
    var showAlertLogout by remember { mutableStateOf(false) }
    if (showAlertLogout) {
        AlertLogout(
            onDismiss = {
                showAlertLogout = false
            },
            onLogout = {
                model.logout()
                showAlertLogout = false

                ctx.toast(R.string.action_logout)
            }
        )
    }

    MyFtScreen(
        loggedIn = loggedInState.value,
        onRowPressed = {
            when (it) {
                MyFtRow.ManageInterests -> {
                    // The settings and interest screens are started without the launcher, so
                    // returning from them never triggers an account reload.
                    SettingsActivity.startManageInterests(ctx)
                }
                MyFtRow.Topics -> onNavigate(MainNavScreen.FollowedTopics)
                MyFtRow.Bookmarked -> onNavigate(MainNavScreen.StarredArticles)
                MyFtRow.ReadHistory -> onNavigate(MainNavScreen.ReadArticles)
                MyFtRow.MySubs -> MemberActivity.launch(
                    launcher,
                    ctx,
                )
                MyFtRow.Settings -> SettingsActivity.start(ctx)
                MyFtRow.Paywall -> SubsActivity.launch(
                    launcher,
                    ctx,
                )
                MyFtRow.Account -> AccountActivity.launch(
                    launcher,
                    ctx
                )
                MyFtRow.CustomerCare -> {
                    // The customer-care URL host is derived from the current account's membership;
                    // while no account is loaded, discoverHost receives null.
                    val metadata = WebpageMeta(
                        title = ctx.getString(R.string.title_customer_care),
                        canonicalUrl = CustomerCareUrl.build(UriUtils.discoverHost(accountState.value?.membership))
                    )

                    WebpageActivity.start(ctx, metadata)
                }
                else -> {}
            }
        },
        header = {
            Avatar(
                isLoggedIn = loggedInState.value,
                onPressedLogin = {
                    AuthActivity.launch(
                        launcher,
                        ctx
                    )
                },
                onPressedLogout = {
                    showAlertLogout = true
                },
                displayName = accountState.value?.displayName,
                avatarUrl = accountState.value?.wechat?.avatarUrl
            )
        }
    )
}
