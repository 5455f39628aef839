/*
 * Sets the Compose content to MainApp with a UserViewModel scoped to this activity, and launches a
 * release check only on a fresh start.
 */
package com.ft.ftchinese.ui.main

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ft.ftchinese.ui.settings.release.checkReleaseOnLaunch
import com.ft.ftchinese.viewmodel.UserViewModel
import kotlinx.coroutines.launch

/**
 * Hosts the main screen: channel tabs, search and MyFt.
 */
class MainActivity : AppCompatActivity() {
    private val userViewModel: UserViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MainApp(userViewModel = userViewModel)
        }
        // savedInstanceState is null only on a first creation, not after rotation or a restore, so
        // the check runs once per launch.
        if (savedInstanceState == null) {
            lifecycleScope.launch { checkReleaseOnLaunch(applicationContext) }
        }
    }
}
