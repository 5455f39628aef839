/*
 * Builds and keeps the state behind the subscription catalog screen. The remember function creates
 * one SubscriptionCatalogState per composition; the screen then calls load, and the fetched
 * catalog is exposed as Compose state that the UI observes.
 */
package com.ft.ftchinese.ui.subs.catalog

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.ui.util.ConnectionState
import com.ft.ftchinese.ui.util.connectivityState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.subscriptioncatalog.SubscriptionCatalog
import com.ft.ftchinese.repository.ApiConfig
import com.ft.ftchinese.repository.SubsClient
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.subs.SubscriptionEntryIntent

@Composable
fun rememberSubscriptionCatalogState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    connectionState: State<ConnectionState> = connectivityState(),
    context: Context = LocalContext.current
): SubscriptionCatalogState {
    // Keyed only on scaffoldState and connectionState, so a new scope or context alone does not
    // replace the object; it keeps the ones captured when it was created.
    return remember(scaffoldState, connectionState) {
        SubscriptionCatalogState(scaffoldState, scope, connectionState, context)
    }
}

/**
 * The catalog the paywall shows, loaded for the reader and the way the paywall was entered.
 */
class SubscriptionCatalogState(
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    connectionState: State<ConnectionState>,
    context: Context,
) : BaseState(scaffoldState, scope, context.resources, connectionState) {
    /**
     * Null until a load delivers a result; because mutableStateOf backs it, composables reading it
     * recompose when it is set, and only this class can set it.
     */
    var catalog by mutableStateOf<SubscriptionCatalog?>(null)
        private set

    fun load(apiConfig: ApiConfig, entry: SubscriptionEntryIntent, account: Account?) {
        // The request uses the entry intent's tier and campaign code plus the account, which may
        // be null; the result callback assigns the returned catalog.
        launchCall({ SubsClient.loadCatalog(apiConfig, account, entry.tier, entry.campaignCode()) }) {
            catalog = it
        }
    }
}
