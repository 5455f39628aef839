/*
 * Shows one article and the controls around it. A single StoryState holds the teaser, story,
 * rendered HTML, bookmark flag and any denied permission, and every control calls into it. A
 * LaunchedEffect loads the teaser stored under the NavStore key into that state. Once loaded, the
 * content area shows a paywall, the HTML in a WebView, or nothing, and the state's progress flag
 * drives the loading overlay. The WebView reference is kept when the view is created, because the
 * screenshot button needs it.
 */
package com.ft.ftchinese.ui.article.content

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomAppBar
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ft.ftchinese.R
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.reader.Permission
import com.ft.ftchinese.ui.article.NavStore
import com.ft.ftchinese.ui.components.PrimaryButton
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.util.UriUtils
import com.ft.ftchinese.ui.web.FtcWebView
import com.ft.ftchinese.ui.web.WebViewCallback
import com.ft.ftchinese.viewmodel.UserViewModel
import com.google.accompanist.web.rememberWebViewStateWithHTMLData

/**
 * The story screen: the article of firstPage (a NavStore key) with its language switch, bookmark
 * and the purchase offer for content the reader may not read.
 */
@Composable
fun ArticleActivityScreen(
    firstPage: String,
    scaffoldState: ScaffoldState,
    onOpenMyFt: () -> Unit,
    onLinkArticle: (Teaser) -> Unit,
    onFollowTag: (String) -> Unit,
    onOpenPurchaseScreen: () -> Unit,
    onOpenNotificationSetting: () -> Unit,
    onOpenAudio: () -> Unit = {},
    onOpenScreenshot: (String) -> Unit = {},
    onBack: () -> Unit = {},
    userViewModel: UserViewModel = viewModel(),
) {
    // The account is null when signed out. It is passed to every StateStory call, and its
    // membership picks the host of the base URL.
    val account = userViewModel.accountLiveData.observeAsState().value
    // isLight is not a key of the effect below, so a theme change alone does not reload. The page
    // keeps its theme until the key or account changes or the language is switched.
    val isLight = MaterialTheme.colors.isLight
    // The state is remembered per scaffoldState, so recompositions reuse the same teaser, story
    // and HTML.
    val state = rememberStoryState(scaffoldState = scaffoldState)
    // Stays null until FtcWebView reports its view. Until then the screenshot button's click does
    // nothing.
    var webView by remember { mutableStateOf<android.webkit.WebView?>(null) }
    val context = LocalContext.current
    // rememberUpdatedState lets the callback, which is remembered only per context, call the
    // latest lambdas the caller passed instead of the first ones.
    val linkArticle by rememberUpdatedState(onLinkArticle)
    val followTag by rememberUpdatedState(onFollowTag)
    // Links and tag taps from the page go through this callback. It is rebuilt only when the
    // context changes.
    val callback = remember(context) { WebViewCallback(context, { linkArticle(it) }) { followTag(it) } }

    // The effect reruns when the key or the account changes, for example after signing in, so
    // access and user info are rendered again. If NavStore has no teaser for the key, nothing
    // loads and the screen stays empty.
    LaunchedEffect(firstPage, account) {
        NavStore.getTeaser(firstPage)?.let { state.load(it, account, isLight) }
    }

    val story = state.story
    SwipeBackLayout(onBack = onBack) {
        Column(modifier = Modifier.fillMaxSize()) {
            // isBilingual is false until a story is loaded. audioFound is true when either the
            // Chinese or the English AI audio text is non-blank.
            ArticleToolBar(
                isBilingual = story?.isBilingual == true,
                currentLang = state.language,
                onSelectLang = { state.switchLanguage(it, account, isLight) },
                audioFound = story?.aiAudios?.let { it.chinese.isNotBlank() || it.english.isNotBlank() } == true,
                onClickAudio = onOpenAudio,
                onBack = onBack,
            )

            // weight(1f) gives the content all the height left between the toolbar and the bottom
            // bar.
            ProgressLayout(
                modifier = Modifier.weight(1f),
                loading = state.progress.value,
            ) {
                val denied = state.denied
                val html = state.html
                val teaser = state.teaser
                // A denial takes priority over HTML. While loading, or after a failed fetch,
                // neither branch matches and the area stays blank under the progress overlay.
                when {
                    denied != null -> Paywall(denied, onOpenPurchaseScreen)
                    html != null && teaser != null -> {
                        // The base URL resolves relative links in the HTML. For example, a teaser
                        // of type story with id 001 gives "<host>/story/001".
                        val baseUrl = "${UriUtils.discoverHost(account?.membership)}/${teaser.type}/${teaser.id}"
                        FtcWebView(
                            state = rememberWebViewStateWithHTMLData(data = html, baseUrl = baseUrl),
                            onWebViewCreated = { webView = it },
                            callback = callback,
                        )
                    }
                }
            }

            BottomAppBar {
                // The button is disabled until a story is loaded. toggleStar would return early
                // without one anyway.
                IconButton(
                    onClick = { state.toggleStar(account) },
                    enabled = state.story != null,
                ) {
                    Icon(
                        painter = painterResource(
                            id = if (state.starred) R.drawable.ic_bookmark_black_24dp
                            else R.drawable.ic_bookmark_border_black_24dp
                        ),
                        contentDescription = stringResource(id = R.string.action_favorite),
                    )
                }
                // The button is enabled once HTML exists, but a click does nothing until the
                // WebView has been created.
                IconButton(
                    onClick = { webView?.let { state.screenshot(it, onOpenScreenshot) } },
                    enabled = state.html != null,
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.screenshot),
                        contentDescription = stringResource(id = R.string.action_screenshot),
                    )
                }
            }
        }
    }
}

/**
 * Permission.PREMIUM gets the premium subscription text, and any other permission gets the
 * standard one. Both offer the same purchase button.
 */
@Composable
private fun Paywall(permission: Permission, onOpenPurchaseScreen: () -> Unit) {
    Column(
        modifier = Modifier.padding(Dimens.dp16),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(
                id = if (permission == Permission.PREMIUM) R.string.channel_premium_subscription
                else R.string.channel_standard_subscription
            ),
            modifier = Modifier.padding(bottom = Dimens.dp16),
        )
        PrimaryButton(
            onClick = onOpenPurchaseScreen,
            label = stringResource(id = R.string.btn_subscribe_now),
        )
    }
}
