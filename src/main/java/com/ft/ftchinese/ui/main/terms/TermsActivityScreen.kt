/*
 * Shows a terms web page under a loading indicator; agreeing calls accept on ServiceAcceptance and
 * then onAgreed, while declining only calls onDeclined.
 */
package com.ft.ftchinese.ui.main.terms

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.ft.ftchinese.model.content.legalPages
import com.ft.ftchinese.store.ServiceAcceptance
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.web.FtcWebView
import com.google.accompanist.web.rememberWebViewState

@Composable
fun TermsActivityScreen(
    onAgreed: () -> Unit,
    onDeclined: () -> Unit,
) {
    val context = LocalContext.current
    // remember keeps one instance across recompositions.
    val accept = remember {
        ServiceAcceptance.getInstance(context)
    }

    // This one state feeds both the web view and ProgressLayout's loading flag, so the indicator
    // follows page loading.
    val state = rememberWebViewState(legalPages[1].url)

    ProgressLayout(
        modifier = Modifier
            .fillMaxSize(),
        loading = state.isLoading
    ) {
        TermsScreen(
            onAgree = {
                accept.accept()
                onAgreed()
            },
            onDecline = onDeclined
        ) {
            FtcWebView(state = state)
        }
    }
}
