/*
 * Provides the activity that hosts the Compose settings screens and the intents that open it.
 * Callers use start for the overview, startManageInterests to preselect a route through an extra,
 * or deepLinkIntent for a VIEW intent carrying the new-release URI. onCreate sets up an
 * edge-to-edge window, obtains the UserViewModel and shares it with both SettingsApp and the
 * session check.
 */
package com.ft.ftchinese.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.ft.ftchinese.ui.auth.validateSessionOnLaunch
import com.ft.ftchinese.ui.settings.overview.SettingScreen
import com.ft.ftchinese.ui.theme.OColor
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * Host activity for the Compose settings screens.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before setContent and validateSessionOnLaunch read it; touching it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var userViewModel: UserViewModel

    companion object {
        /**
         * Only startManageInterests sets this extra; onCreate reads it to pick the first route.
         */
        private const val EXTRA_INITIAL_ROUTE = "settings.initial_route"

        /** Open SettingsActivity on the top-level overview screen. */
        @JvmStatic
        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, SettingsActivity::class.java))
        }

        /**
         * Open SettingsActivity directly on the `Interests` route.
         */
        fun startManageInterests(ctx: Context) {
            ctx.startActivity(
                Intent(ctx, SettingsActivity::class.java)
                    .putExtra(EXTRA_INITIAL_ROUTE, "Interests")
            )
        }

        /**
         * Build a VIEW Intent for SettingsActivity carrying the
         * new-release deep link.
         */
        @JvmStatic
        fun deepLinkIntent(ctx: Context): Intent {
            // Sets no route extra, so onCreate falls back to "Overview"; the URI comes from
            // SettingScreen.newReleaseDeepLink.
            return Intent(Intent.ACTION_VIEW, Uri.parse(SettingScreen.newReleaseDeepLink), ctx, SettingsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets content draw behind the system bars and switches status-bar icons to their dark
        // variant for light backgrounds.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true

        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]

        setContent {
            val navColor = OColor.wheat.toArgb()
            // SideEffect runs after every successful composition, so the wheat navigation-bar
            // colour is reapplied on each recomposition.
            SideEffect { window.navigationBarColor = navColor }
            // An absent extra, as with start or deepLinkIntent, yields "Overview";
            // startManageInterests yields "Interests".
            SettingsApp(
                userViewModel = userViewModel,
                initialRoute = intent.getStringExtra(EXTRA_INITIAL_ROUTE) ?: "Overview",
                onBack = { finish() }
            )
        }

        // Validate the stored session when this screen is opened.
        validateSessionOnLaunch(this, userViewModel, "SettingsActivity")
    }
}
