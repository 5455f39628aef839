/*
 * Unsubscribes the device from a Firebase messaging topic through a plain function object; a
 * failure only logs a warning.
 */
package com.ft.ftchinese.ui.settings.preferences

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging

internal object UnsubscribeTopic: (String) -> Unit {
    override fun invoke(topic: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
            .addOnFailureListener {
                Log.w("AccountPreferences", "notification_unsubscribe_failed")
            }
    }
}
