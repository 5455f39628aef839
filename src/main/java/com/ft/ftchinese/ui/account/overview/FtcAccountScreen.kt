/*
 * Shows the reader's account overview. FtcAccountActivityScreen reads the account from the view
 * model, asks the state holder to refresh it once, and saves any refreshed copy back. It then
 * draws FtcAccountScreen under a progress overlay. FtcAccountScreen turns the account into a fixed
 * list of rows, each pairing a destination with a line of detail, and reports a tap by handing
 * that destination to onNavigate. Nothing is drawn until the view model holds an account.
 */
package com.ft.ftchinese.ui.account.overview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.ui.account.AccountAppScreen
import com.ft.ftchinese.ui.components.BodyText2
import com.ft.ftchinese.ui.components.ClickableRow
import com.ft.ftchinese.ui.components.IconRightArrow
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.components.SubHeading2
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * The overview refreshes the account from the API when it opens and keeps what it gets.
 */
@Composable
fun FtcAccountActivityScreen(
    userViewModel: UserViewModel,
    scaffold: ScaffoldState,
    onNavigate: (AccountAppScreen) -> Unit,
) {
    val account = userViewModel.accountLiveData.observeAsState().value ?: return
    val state = rememberFtcAccountState(scaffold)

    // Keyed on Unit, the refresh runs once when the screen enters composition, not each time the
    // account it was given changes.
    LaunchedEffect(Unit) {
        state.refresh(account)
    }

    // This runs during composition, so saveAccount is called again on every recomposition while
    // refreshed stays non-null.
    state.refreshed.value?.let {
        userViewModel.saveAccount(it)
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = state.progress.value,
    ) {
        FtcAccountScreen(account = account, onNavigate = onNavigate)
    }
}

/**
 * One row a part of the account; each opens the screen that changes it.
 */
@Composable
fun FtcAccountScreen(
    account: Account,
    onNavigate: (AccountAppScreen) -> Unit,
) {
    // The not-verified suffix is added only to a non-blank email that isn't verified; a verified
    // or blank email shows as it is. Because infix to binds looser than +, the suffix joins the
    // email string, not the pair.
    val rows = listOf(
        AccountAppScreen.UpdateEmail to account.email +
            if (account.isVerified || account.email.isBlank()) "" else " (${stringResource(id = R.string.email_not_verified)})",
        AccountAppScreen.UpdateName to (account.userName ?: ""),
        AccountAppScreen.UpdatePassword to "",
        AccountAppScreen.UpdateMobile to (account.mobile ?: ""),
        AccountAppScreen.UpdateAddress to "",
        AccountAppScreen.LoginActivity to stringResource(id = R.string.login_security_activity_entry_description),
        AccountAppScreen.StripeWallet to "",
        AccountAppScreen.DeleteAccount to "",
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        rows.forEach { (screen, value) ->
            ClickableRow(
                onClick = { onNavigate(screen) },
                contentPadding = PaddingValues(Dimens.dp16),
                endIcon = { IconRightArrow() },
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    SubHeading2(text = stringResource(id = screen.titleId))
                    // Rows whose detail is empty, such as password, address, wallet and delete,
                    // show only their heading.
                    if (value.isNotBlank()) {
                        BodyText2(text = value)
                    }
                }
            }
            Divider()
        }
    }
}
