package com.ft.ftchinese.ui.main

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.repository.NotificationSettingsHelper
import com.ft.ftchinese.repository.PushClient
import com.ft.ftchinese.store.NotificationPermissionStore
import com.ft.ftchinese.ui.components.SimpleDialog

@Composable
fun NotificationPermissionPromptOnLaunch(
    isLoggedIn: Boolean,
) {
    val context = LocalContext.current

    val store = remember(context) {
        NotificationPermissionStore.getInstance(context)
    }

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // Re-register after either grant or denial.
        PushClient.syncRegistration()
    }

    // Shown only to logged-in users on devices where the runtime request applies, and at most
    // once: dismissing sets the rationale flag, confirming sets both.
    val shouldShowLaunchRationale = isLoggedIn &&
            NotificationSettingsHelper.canRequestRuntimePermission(context) &&
            !store.hasShownLaunchRationaleOnce() &&
            !store.hasPromptedOnce()

    var showDialog by remember {
        mutableStateOf(false)
    }

    // The dialog state copies the condition only when the condition changes, so a closed dialog
    // stays closed until it flips again.
    LaunchedEffect(shouldShowLaunchRationale) {
        showDialog = shouldShowLaunchRationale
    }

    if (showDialog) {
        // Both flags are stored before the system request launches, so the rationale is not
        // offered again whatever the user answers.
        SimpleDialog(
            title = stringResource(R.string.notification_permission_prompt_title),
            text = stringResource(R.string.notification_permission_prompt_body),
            onDismiss = {
                store.markLaunchRationaleShownOnce()
                showDialog = false
            },
            onConfirm = {
                store.markLaunchRationaleShownOnce()
                store.markPromptedOnce()
                showDialog = false
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            },
            confirmText = stringResource(R.string.notification_permission_prompt_confirm),
            dismissText = stringResource(R.string.notification_permission_prompt_dismiss),
        )
    }
}
