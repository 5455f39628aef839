/*
 * Binds a result launcher and context into a plain () -> Unit that opens the auth screen, so
 * callers can pass it as a click callback.
 */
package com.ft.ftchinese.ui.subs.paywall

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.ft.ftchinese.ui.auth.AuthActivity

internal class PaywallAuthLaunch(
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        AuthActivity.launch(launcher, context)
    }
}
