/*
 * Shows two notification sections. The first gives the system permission state, with a row that
 * opens the app's system notification page. The second runs a push-service check started by a
 * button. The permission is read once when the screen enters composition, while the check runs in
 * a coroutine tied to the composition and writes its answer into reachable.
 */
package com.ft.ftchinese.ui.settings.fcm

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.app.NotificationManagerCompat
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.BodyText1
import com.ft.ftchinese.ui.components.BodyText2
import com.ft.ftchinese.ui.components.ClickableRow
import com.ft.ftchinese.ui.components.IconRightArrow
import com.ft.ftchinese.ui.components.PrimaryButton
import com.ft.ftchinese.ui.components.SubHeading2
import com.ft.ftchinese.ui.theme.Dimens
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Whether the system lets the app notify, and whether this device can reach the push service:
 * it needs Google Play services and a messaging token.
 */
@Composable
fun FcmActivityScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered without keys, so a change made in system settings shows only after this screen is
    // composed anew.
    val enabled = remember { NotificationManagerCompat.from(context).areNotificationsEnabled() }
    // Null until checked.
    var reachable by remember { mutableStateOf<Boolean?>(null) }
    var checking by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.padding(Dimens.dp16),
        verticalArrangement = Arrangement.spacedBy(Dimens.dp8),
    ) {
        SubHeading2(stringResource(R.string.notification_system_title))
        // Opens the system notification settings page for this app, found by package name.
        ClickableRow(
            onClick = {
                context.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                )
            },
            contentPadding = PaddingValues(vertical = Dimens.dp8),
            endIcon = { IconRightArrow() },
        ) {
            Column {
                BodyText1(
                    stringResource(if (enabled) R.string.notification_status_enabled else R.string.notification_status_disabled)
                )
                BodyText2(stringResource(R.string.notification_system_setting_hint))
            }
        }

        SubHeading2(stringResource(R.string.fcm_pref))
        BodyText2(stringResource(R.string.fcm_check_guide))
        // No result line appears until the first check finishes.
        reachable?.let {
            BodyText1(stringResource(if (it) R.string.fcm_accessible else R.string.fcm_inaccessible))
        }
        // The button stays disabled while checking is true, so a second check cannot start before
        // the first one writes its result.
        PrimaryButton(
            onClick = {
                checking = true
                scope.launch {
                    // If the screen leaves composition first, the coroutine is cancelled with the
                    // scope and nothing is written.
                    reachable = canReachPush(context)
                    checking = false
                }
            },
            label = stringResource(R.string.fcm_start_checking),
            enabled = !checking,
        )
    }
}

private suspend fun canReachPush(context: Context): Boolean {
    // Without Google Play services reported as SUCCESS, or with no initialised FirebaseApp, no
    // token is requested and the answer is false at once.
    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS ||
        FirebaseApp.getApps(context).isEmpty()
    ) {
        return false
    }
    // A token that fails to load counts the same as no token; both make the result false.
    return runCatching { FirebaseMessaging.getInstance().token.await() }.getOrNull() != null
}
