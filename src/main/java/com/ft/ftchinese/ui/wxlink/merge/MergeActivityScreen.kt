/*
 * Lets the user join the email and WeChat accounts held in MergerStore. The screen shows both
 * accounts and a link button, and a tap runs the merger's link in a coroutine. If the LinkResult
 * holds a joined account, the view model saves it and the success screen replaces the form. If the
 * join is refused, the reason shows in red under the accounts and the button can be pressed again.
 */
package com.ft.ftchinese.ui.wxlink.merge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.viewmodel.UserViewModel
import kotlinx.coroutines.launch

/**
 * Shows the two accounts of the stored merger and joins them; the joined account replaces the
 * signed-in one.
 */
@Composable
fun MergeActivityScreen(
    userViewModel: UserViewModel,
    onSuccess: () -> Unit,
) {
    // Read once and kept for as long as the screen stays composed; with no stored merger the
    // screen draws nothing.
    val merger = remember { MergerStore.getMerger() } ?: return
    val resources = LocalContext.current.resources
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<LinkResult?>(null) }

    // Keyed on result, so each new result that holds a joined account is saved once rather than on
    // every recomposition.
    LaunchedEffect(result) {
        result?.linked?.let(userViewModel::saveAccount)
    }

    if (result?.linked != null) {
        LinkSuccessScreen(onSuccess)
        return
    }

    ProgressLayout(modifier = Modifier.fillMaxSize(), loading = loading) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Dimens.dp16),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = "${stringResource(R.string.label_ftc_account)}: ${merger.emailAcnt.email}")
            Text(text = "${stringResource(R.string.label_wx_account)}: ${merger.wxAcnt.wechat.nickname.orEmpty()}")

            result?.denied?.let {
                Spacer(modifier = Modifier.height(Dimens.dp8))
                Text(text = it, color = MaterialTheme.colors.error)
            }

            Spacer(modifier = Modifier.height(Dimens.dp16))

            // loading turns the button off as soon as the request starts and back on when link
            // returns.
            PrimaryBlockButton(
                onClick = {
                    loading = true
                    scope.launch {
                        // A refused join leaves linked null and sets denied, which shows above the
                        // button; an earlier message stays visible during the request until this
                        // result replaces it.
                        result = merger.link(resources)
                        loading = false
                    }
                },
                enabled = !loading,
                text = stringResource(R.string.btn_link),
            )
        }
    }
}
