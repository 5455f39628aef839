/*
 * Builds the buyer-info page shown after a purchase and exposes it to Compose as observable state.
 * rememberBuyerInfoState creates a BuyerInfoState for the scaffold, connection and theme. A screen
 * then calls loadPage: success sets htmlLoaded, and failure sets alert. The template comes from
 * FileStore when it is cached there, and is otherwise downloaded and saved for later calls.
 */
package com.ft.ftchinese.ui.subs.contact

import android.content.res.Resources
import android.text.TextUtils

import androidx.compose.material.MaterialTheme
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
import com.ft.ftchinese.model.enums.PurchaseAction
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.store.FileStore
import com.ft.ftchinese.ui.account.launchCall
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.util.UriUtils

private const val TAG = "BuyerInfo"

/**
 * Keyed on state, connectionState and isLight only, so switching theme yields a new state that
 * fills pages with the new theme. A changed scope or resources alone keeps the old object.
 */
@Composable
fun rememberBuyerInfoState(
    state: ScaffoldState = rememberScaffoldState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    connectionState: State<ConnectionState> = connectivityState(),
    isLight: Boolean = MaterialTheme.colors.isLight,
) = remember(state, connectionState, isLight) {
    BuyerInfoState(
        state = state,
        scope = scope,
        resources = resources,
        connectionState = connectionState,
        isLight = isLight
    )
}

/**
 * Loads the buyer-info page asked for after a purchase: the server's template, cached in the
 * FileStore after the first download, filled with the reader, the purchase and the theme.
 */
class BuyerInfoState(
    state: ScaffoldState,
    scope: CoroutineScope,
    resources: Resources,
    connectionState: State<ConnectionState>,
    private val isLight: Boolean,
) : BaseState(state, scope, resources, connectionState) {
    /**
     * Empty means no alert is showing, and closeAlert resets it to that.
     */
    var alert by mutableStateOf("")
        private set

    /**
     * Stays empty until loadPage succeeds, then holds the filled template.
     */
    var htmlLoaded by mutableStateOf("")
        private set

    fun closeAlert() {
        alert = ""
    }

    fun loadPage(acnt: Account, action: PurchaseAction, fileCache: FileStore) {
        // A failed load is reported through alert, which uses the exception's text when the
        // exception has no message.
        launchCall(
            {
                // The download runs only when the cache returns null, and a null body is not
                // saved. Each replace substitutes every occurrence of its placeholder, and name
                // and email are HTML-escaped because they are inserted into markup.
                fileCache.loadBuyerInfoTemplate() ?: Fetch()
                    .get("${UriUtils.discoverHost(acnt.membership)}/buyer-info/template.html")
                    .endString().body
                    ?.also { fileCache.saveBuyerInfoTemplate(it) }
            },
            onError = {
                alert = it.message ?: it.toString()
                true
            },
        ) { template ->
            htmlLoaded = template
                .replace("{{theme}}", if (isLight) "light" else "dark")
                .replace("{{name}}", TextUtils.htmlEncode(acnt.displayName))
                .replace("{{email}}", TextUtils.htmlEncode(acnt.email))
                .replace("{{action}}", resources.getString(action.stringRes))
        }
    }
}
