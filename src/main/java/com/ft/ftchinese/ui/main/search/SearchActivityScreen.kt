/*
 * Builds the search screen by combining the user account, app language, search state, input-bar
 * state and a web view. The account observed from the view model sets the web view's base URL and
 * is passed to every search, and the HTML the search state loads is shown in the web view. On
 * first composition the input gets focus and the keyword history loads. Submitting a keyword or
 * tapping a history entry clears focus and runs a search, while closing clears focus before
 * calling onBack.
 */
package com.ft.ftchinese.ui.main.search

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.ui.components.rememberBaseUrl
import com.ft.ftchinese.ui.components.rememberSearchInputState
import com.ft.ftchinese.ui.web.FtcWebView
import com.ft.ftchinese.viewmodel.UserViewModel
import com.google.accompanist.web.rememberWebViewStateWithHTMLData

@Composable
fun SearchActivityScreen(
    model: UserViewModel = viewModel(),
    scaffoldState: ScaffoldState,
    onBack: () -> Unit,
) {
    val account by model.accountLiveData.observeAsState()
    val lang = AppLanguageManager.current(LocalContext.current)

    val baseUrl = rememberBaseUrl(account)

    val searchState = rememberSearchState(scaffoldState, language = lang)
    val searchBarState = rememberSearchInputState()
    // The page content comes from searchState.htmlLoaded, and relative links in it resolve against
    // baseUrl.
    val webViewState = rememberWebViewStateWithHTMLData(
        data = searchState.htmlLoaded,
        baseUrl = baseUrl
    )

    // Keyed on Unit, so this runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        searchBarState.requestFocus()

        searchState.loadKeywordHistory()
    }

    SearchScreen(
        loading = searchState.progress.value,
        noResult = searchState.noResult,
        inputFocused = searchBarState.isFocused,
        history = searchState.keywordSet.toList(),
        onClearHistory = {
            searchState.truncateHistory()
        },
        onClickHistory = {
            searchBarState.onValueChange(it)
            searchBarState.clearFocus()
            searchState.onSearch(keyword = it, account = account)
        },
        searchBar = {
            SearchBar(
                state = searchBarState,
                onSubmit = {
                    searchBarState.clearFocus()
                    searchState.onSearch(
                        searchBarState.keyword,
                        account = account
                    )
                },
                onClose = {
                    searchBarState.clearFocus()
                    onBack()
                }
            )
        },
    ) {
        // The created WebView is handed to the search state.
        FtcWebView(
            state = webViewState,
            onWebViewCreated = {
                searchState.onWebViewCreated(it)
            }
        )
    }
}
