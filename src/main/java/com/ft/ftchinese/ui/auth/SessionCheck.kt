package com.ft.ftchinese.ui.auth

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import com.ft.ftchinese.R
import com.ft.ftchinese.model.fetch.APIError
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.repository.AccountRepo
import com.ft.ftchinese.ui.components.SimpleDialog
import com.ft.ftchinese.ui.util.toast
import com.ft.ftchinese.viewmodel.UserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * True when the API no longer accepts the signed-in account (401) or no longer has it (404); a
 * network failure says nothing about the session.
 */
private suspend fun isSessionRevoked(account: Account): Boolean = withContext(Dispatchers.IO) {
    try {
        AccountRepo.refresh(account)
        false
    } catch (e: APIError) {
        e.statusCode == 401 || e.statusCode == 404
    } catch (e: Exception) {
        false
    }
}

/**
 * Checks the stored session when a screen opens and logs a revoked one out.
 */
fun validateSessionOnLaunch(activity: ComponentActivity, userViewModel: UserViewModel, tag: String) {
    val account = userViewModel.account ?: return

    activity.lifecycleScope.launch {
        if (isSessionRevoked(account)) {
            Log.i(tag, "Session revoked, logging out")
            userViewModel.logout()
            activity.toast(R.string.session_expired_relogin)
        }
    }
}

/**
 * Logs out a session the API revoked, once per composition, and tells the user to sign in again.
 */
@Composable
fun ForcedLogoutHandler(userViewModel: UserViewModel) {
    var revoked by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        val account = userViewModel.account ?: return@LaunchedEffect
        revoked = isSessionRevoked(account)
    }

    if (revoked) {
        LaunchedEffect(Unit) {
            userViewModel.logout()
        }

        SimpleDialog(
            title = stringResource(R.string.login_expired),
            text = stringResource(R.string.session_expired_relogin),
            onDismiss = { revoked = false },
            onConfirm = { revoked = false },
            dismissText = null,
        )
    }
}
