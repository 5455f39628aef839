package com.ft.ftchinese.ui.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent

private const val TAG = "UrlHandler"

object UrlHandler {
    fun openInCustomTabs(ctx: Context, uri: Uri) {
        val tabs = CustomTabsIntent.Builder().build()
        if (ctx !is Activity) {
            tabs.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        tabs.launchUrl(ctx, uri)
    }

    /**
     * Web links open in a custom tab, mail and phone links in the app that takes them; with no
     * such app the link is dropped.
     */
    fun openExternal(ctx: Context, uri: Uri) {
        try {
            if (uri.scheme == "http" || uri.scheme == "https") {
                openInCustomTabs(ctx, uri)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (ctx !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                ctx.startActivity(intent)
            }
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No app opens ${uri.scheme} links")
        }
    }
}
