/*
 * Opens the legal page at a position in legalPages in WebpageScreen, which closes through onClose.
 */
package com.ft.ftchinese.ui.settings.about

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.ft.ftchinese.model.content.legalPages
import com.ft.ftchinese.ui.util.toast
import com.ft.ftchinese.ui.webpage.WebpageScreen

@Composable
fun LegalDocActivityScreen(
    index: Int,
    onClose: () -> Unit,
) {
    val context = LocalContext.current

    // The lookup reruns only when index changes; an out-of-range index gives null, which shows a
    // toast and composes nothing.
    val meta = remember(index) {
        legalPages.getOrNull(index)
    } ?: run {
        context.toast("Data not found!")
        return
    }

    WebpageScreen(
        metadata = meta,
        onClose = onClose,
    )
}
