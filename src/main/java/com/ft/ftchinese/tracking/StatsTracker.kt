package com.ft.ftchinese.tracking

import android.util.Log

private const val TAG = "StatsTracker"

/**
 * Where the app's analytics events go. No analytics SDK is built in, so each event is logged.
 */
object StatsTracker {
    fun event(category: String, action: String, label: String = "") {
        Log.i(TAG, "$category: $action $label")
    }
}
