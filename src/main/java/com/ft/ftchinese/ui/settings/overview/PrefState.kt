/*
 * Builds the state behind the settings overview screen. rememberPrefState creates one PrefState
 * and reuses it across recompositions until the scaffold or connection state changes. PrefState
 * reads the font size, app language and installed version labels once, when it is built, and rows
 * turns them into the screen's rows. The two account rows are dropped for a signed-out reader, so
 * rows(false) gives 5 rows and rows(true) gives 7.
 */
package com.ft.ftchinese.ui.settings.overview

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.R
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.store.SettingStore
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.settings.release.installedVersion
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope

/**
 * Only scaffoldState and connectionState are keys of remember, so a new coroutineScope or context
 * alone keeps the old PrefState and its old summaries.
 */
@Composable
fun rememberPrefState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    connectionState: State<ConnectionState> = connectivityState(),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current
) = remember(scaffoldState, connectionState) {
    // The scope is passed before connectionState here because PrefState's parameters are in that
    // order.
    PrefState(
        scaffoldState,
        coroutineScope,
        connectionState,
        context
    )
}

/**
 * State of the settings overview: its rows, with summaries of the current choices read when the
 * state is created.
 */
class PrefState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    connState: State<ConnectionState>,
    context: Context,
) : BaseState(scaffoldState, scope, context.resources, connState) {
    /**
     * These summaries are read once, at construction, and are not read again later.
     */
    private val fontSize = context.getString(SettingStore.getInstance(context).loadFontSize().stringId)
    private val language = context.getString(AppLanguageManager.current(context).labelId)
    /**
     * The installed version name is placed into the pref_version_name format string to make the
     * CheckVersion row's summary.
     */
    private val version = context.getString(R.string.pref_version_name, installedVersion(context).versionName)

    // Account preferences and interests are kept on the server, so they are listed only for a
    // signed-in reader.
    fun rows(signedIn: Boolean): List<SettingRow> = listOfNotNull(
        SettingRow(SettingScreen.FontSize, fontSize, R.drawable.baseline_format_size_black_24),
        SettingRow(SettingScreen.AccountPreferences, language, R.drawable.ic_settings_black_24dp).takeIf { signedIn },
        SettingRow(
            SettingScreen.Interests,
            resources.getString(R.string.preference_manage_interests_summary),
            R.drawable.ic_baseline_topic_24,
        ).takeIf { signedIn },
        SettingRow(SettingScreen.Theme, null, R.drawable.ic_baseline_visibility_24),
        SettingRow(SettingScreen.Notification, resources.getString(R.string.fcm_summary), R.drawable.ic_notifications_black_24dp),
        SettingRow(SettingScreen.CheckVersion, version, R.drawable.ic_new_releases_claret_24dp),
        SettingRow(SettingScreen.AboutUs, null, R.drawable.ic_info_black_24dp),
    )
}
