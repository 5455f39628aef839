package com.ft.ftchinese.ui.subs.contact

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.material.ScaffoldState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ft.ftchinese.store.FileStore
import com.ft.ftchinese.store.InvoiceStore
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.components.SimpleDialog
import com.ft.ftchinese.ui.components.rememberBaseUrl
import com.ft.ftchinese.ui.web.FtcWebView
import com.ft.ftchinese.viewmodel.UserViewModel
import com.google.accompanist.web.rememberWebViewStateWithHTMLData

@Composable
fun BuyerInfoActivityScreen(
    userViewModel: UserViewModel = viewModel(),
    scaffoldState: ScaffoldState,
    onExit: () -> Unit,
) {
    val ctx = LocalContext.current
    val accountState = userViewModel.accountLiveData.observeAsState()

    val acnt = accountState.value

    // Without an account nothing below runs, and the screen exits before the stores, base URL or
    // page loading are set up.
    if (acnt == null) {
        onExit()
        return
    }

    val invStore = remember {
        InvoiceStore.getInstance(ctx)
    }

    val fileStore = remember {
        FileStore(ctx)
    }

    val baseUrl = rememberBaseUrl(acnt)

    val buyerInfoState = rememberBuyerInfoState(
        scaffoldState = scaffoldState,
    )

    // Keyed on Unit, so the purchase action loads once while the screen stays in composition. With
    // no saved action, the screen exits instead of loading a page.
    LaunchedEffect(Unit) {
        val action = invStore.loadPurchaseAction()

        if (action == null) {
            onExit()
            return@LaunchedEffect
        }

        buyerInfoState.loadPage(
            acnt = acnt,
            action = action,
            fileCache = fileStore
        )
    }

    // Dismiss and cancel both clear the alert, which hides the dialog.
    if (buyerInfoState.alert.isNotBlank()) {
        SimpleDialog(
            title = "",
            text = buyerInfoState.alert,
            onDismiss = buyerInfoState::closeAlert,
            onConfirm = buyerInfoState::closeAlert,
        )
    }

    ProgressLayout(
        modifier = Modifier.fillMaxSize(),
        loading = buyerInfoState.progress.value,
    ) {
        // The web view is created only after HTML has been loaded.
        if (buyerInfoState.htmlLoaded.isNotBlank()) {
            FtcWebView(
                state = rememberWebViewStateWithHTMLData(
                    data = buyerInfoState.htmlLoaded,
                    baseUrl = baseUrl,
                )
            )
        }
    }
}
