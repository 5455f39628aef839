/*
 * Sets up process-wide services when the application starts: Firebase, the logger, and the night
 * mode saved in settings.
 */
package com.ft.ftchinese

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.ft.ftchinese.store.SettingStore
import com.google.firebase.FirebaseApp
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

private const val API_LOG_PREFIX = "[FTCApi]"
private const val TAG = "App"

class App : Application() {

    override fun onCreate() {
        super.onCreate()

        // Runs first in onCreate, so Firebase is ready before the later startup steps.
        FirebaseApp.initializeApp(this)

        // Sends Logger output to logcat.
        Logger.addLogAdapter(AndroidLogAdapter())

        // The theme chosen in settings.
        AppCompatDelegate.setDefaultNightMode(SettingStore.getInstance(this).loadNightMode())

    }
}
