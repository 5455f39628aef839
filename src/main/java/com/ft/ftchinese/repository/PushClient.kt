/*
 * Sends this device's Firebase push token to the push registration endpoint, marked as an FCM
 * token on Android, along with whether notifications are currently allowed. syncRegistration
 * returns at once. The token arrives through a success listener, and the network post then runs on
 * a new background thread rather than on the listener's thread. Failures are only logged, so
 * callers get no result or error.
 */
package com.ft.ftchinese.repository

import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.store.SessionManager
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.concurrent.thread
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val TAG = "PushClient"

private const val LOG_PREFIX = "[FTCPush]"

private const val PUSH_PROVIDER_FCM = "fcm"

private const val PUSH_PROVIDER_VIVO = "vivo"

private const val PUSH_PLATFORM_ANDROID = "android"

private const val NOTIFICATION_DENIED = "denied"

private const val NOTIFICATION_GRANTED = "granted"

/**
 * Registers this device's push token with the API, with whether notifications are allowed.
 */
object PushClient {
    fun syncRegistration() {
        // Firebase holds the application context once it is set up; without it there is no token.
        val app = try {
            FirebaseApp.getInstance()
        } catch (e: IllegalStateException) {
            Log.i(TAG, "$LOG_PREFIX Firebase is not set up, no push token")
            // When FirebaseApp.getInstance throws because no default app exists, registration is
            // skipped without sending anything.
            return
        }
        val ctx = app.applicationContext

        // If the token task fails, this listener never runs and nothing is sent.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            thread {
                // Permission is read at send time, so each sync reports the current setting as
                // granted or denied.
                val enabled = NotificationManagerCompat.from(ctx).areNotificationsEnabled()
                val body = buildJsonObject {
                    put("token", token)
                    put("provider", PUSH_PROVIDER_FCM)
                    put("platform", PUSH_PLATFORM_ANDROID)
                    put("notification", if (enabled) NOTIFICATION_GRANTED else NOTIFICATION_DENIED)
                }
                try {
                    Fetch().post(Endpoint.pushRegistration)
                        .setApiKey()
                        .setClient()
                        .apply {
                            // The user id is attached only when a stored account with an id
                            // exists; otherwise the token is posted without one.
                            SessionManager.getInstance(ctx).loadAccount()?.id?.let { setUserId(it) }
                        }
                        .send(body.toString())
                        .endString()
                } catch (e: Exception) {
                    // Any exception from the request is swallowed here, so a failed sync is
                    // retried only by a later call.
                    Log.i(TAG, "$LOG_PREFIX registration failed: $e")
                }
            }
        }
    }
}
