/*
 * Builds a full-screen web page layout with a top bar above a content area that fills the rest of
 * the height. The caller decides whether the bar is a close bar or a back toolbar; both call
 * onClose. When a url is given, the bar's menu offers to open it in Custom Tabs.
 */
package com.ft.ftchinese.ui.webpage

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.ui.components.CloseBar
import com.ft.ftchinese.ui.components.MenuOpenInBrowser
import com.ft.ftchinese.ui.components.ProgressLayout
import com.ft.ftchinese.ui.components.Toolbar
import com.ft.ftchinese.ui.web.UrlHandler

@Composable
fun WebContentLayout(
    modifier: Modifier = Modifier,
    url: String? = null,
    title: String = "",
    loading: Boolean = false,
    useCloseButton: Boolean = true,
    onClose: () -> Unit,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current

    // The caller's modifier is chained after the full-size and system-bar padding, so it adds to
    // them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (useCloseButton) {
            CloseBar(
                text = title,
                onClose = onClose,
            ) {
                // With a null url no menu item is shown, so there is nothing to parse.
                if (url != null) {
                    MenuOpenInBrowser {
                        UrlHandler.openInCustomTabs(context, Uri.parse(url))
                    }
                }
            }
        } else {
            // Here onClose is wired to the toolbar's back action instead of a close button.
            Toolbar(
                title = title,
                onBack = onClose,
            ){
                if (url != null) {
                    MenuOpenInBrowser {
                        UrlHandler.openInCustomTabs(context, Uri.parse(url))
                    }
                }
            }
        }

        // weight(1f) gives this area the Column's height left below the bar.
        ProgressLayout(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            loading = loading,
        ) {
            content()
        }
    }
}
