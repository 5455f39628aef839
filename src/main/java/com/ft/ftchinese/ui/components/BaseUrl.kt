package com.ft.ftchinese.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.ui.util.UriUtils

/**
 * The base URL web content for this reader resolves against.
 */
@Composable
fun rememberBaseUrl(account: Account?): String {
    return remember(account?.membership) {
        UriUtils.discoverHost(account?.membership)
    }
}
