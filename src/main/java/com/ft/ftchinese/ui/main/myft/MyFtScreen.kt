/*
 * The MyFt menu. MyFtRow names every entry with its title string and decides which entries are
 * visible for a given sign-in state. MyFtScreen draws a header passed in by the caller, then one
 * clickable row with a right arrow and a divider for each visible entry, and reports the tapped
 * entry. Avatar draws a header for either sign-in state, with login or logout buttons. AlertLogout
 * is the confirmation dialog for logging out.
 */
package com.ft.ftchinese.ui.main.myft

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.ClickableRow
import com.ft.ftchinese.ui.components.IconRightArrow
import com.ft.ftchinese.ui.components.SimpleDialog
import com.ft.ftchinese.ui.theme.Dimens

/**
 * Declaration order is display order, because visible filters values() without sorting.
 */
enum class MyFtRow(@StringRes val titleId: Int) {
    Account(R.string.title_account),
    MySubs(R.string.title_my_subs),
    Paywall(R.string.paywall_title),
    ReadHistory(R.string.myft_reading_history),
    Bookmarked(R.string.myft_starred_articles),
    Topics(R.string.myft_following),
    ManageInterests(R.string.preference_manage_interests),
    Settings(R.string.title_settings),
    CustomerCare(R.string.title_customer_care);

    companion object {
        // Account and membership need a signed-in reader; others see the paywall instead.
        fun visible(loggedIn: Boolean) = values().filter {
            when (it) {
                Account, MySubs -> loggedIn
                Paywall -> !loggedIn
                else -> true
            }
        }
    }
}

@Composable
fun MyFtScreen(
    loggedIn: Boolean,
    onRowPressed: (MyFtRow) -> Unit,
    header: @Composable () -> Unit,
) {
    // The header scrolls with the rows, since both sit in the same scrolling Column. The rows are
    // composed all at once, not lazily.
    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        header()
        // Each visible row, the last one included, is followed by a divider.
        MyFtRow.visible(loggedIn).forEach { row ->
            ClickableRow(
                onClick = { onRowPressed(row) },
                contentPadding = PaddingValues(Dimens.dp16),
                endIcon = { IconRightArrow() },
            ) {
                Text(text = stringResource(id = row.titleId))
            }
            Divider()
        }
    }
}

/**
 * The reader's picture and name with a logout button, or a login button when signed out. The
 * picture is a placeholder: avatarUrl is not fetched.
 */
@Composable
fun Avatar(
    isLoggedIn: Boolean,
    onPressedLogin: () -> Unit,
    onPressedLogout: () -> Unit,
    displayName: String?,
    avatarUrl: String?,
) {
    // The content is centered horizontally in a full-width padded column, whichever branch below
    // is taken.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.dp16),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_account_circle_black_24dp),
            contentDescription = null,
            modifier = Modifier.size(64.dp),
        )
        // A signed-in reader with a null display name gets an empty line of text above the logout
        // button.
        if (isLoggedIn) {
            Text(text = displayName.orEmpty())
            TextButton(onClick = onPressedLogout) {
                Text(text = stringResource(id = R.string.action_logout))
            }
        } else {
            // When signed out, no name is shown; only the login or sign-up button appears.
            TextButton(onClick = onPressedLogin) {
                Text(text = stringResource(id = R.string.btn_login_or_signup))
            }
        }
    }
}

@Composable
fun AlertLogout(
    onDismiss: () -> Unit,
    onLogout: () -> Unit,
) {
    // The dialog title reuses the logout action label. Confirming calls onLogout and dismissing
    // calls onDismiss.
    SimpleDialog(
        title = stringResource(id = R.string.action_logout),
        text = stringResource(id = R.string.logout_confirm),
        onDismiss = onDismiss,
        onConfirm = onLogout,
    )
}
