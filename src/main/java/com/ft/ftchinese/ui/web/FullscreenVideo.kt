package com.ft.ftchinese.ui.web

import android.view.View
import android.webkit.WebChromeClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.google.accompanist.web.AccompanistWebChromeClient

/**
 * The view a page's video plays in while it is fullscreen.
 */
@Stable
class FullscreenVideoState {
    var customView by mutableStateOf<View?>(null)
        private set
    private var callback: WebChromeClient.CustomViewCallback? = null

    val isFullscreen: Boolean
        get() = customView != null

    fun show(view: View, viewCallback: WebChromeClient.CustomViewCallback) {
        customView = view
        callback = viewCallback
    }

    // The web view is told the video left fullscreen; cleared first, so its own
    // onHideCustomView finds nothing left to do.
    fun hide() {
        val viewCallback = callback
        customView = null
        callback = null
        viewCallback?.onCustomViewHidden()
    }

    // Leaving the screen ends fullscreen the same way.
    fun release() = hide()
}

@Composable
fun rememberFullscreenVideoState() = remember { FullscreenVideoState() }

class FullscreenAccompanistChromeClient(
    private val videoState: FullscreenVideoState,
) : AccompanistWebChromeClient() {
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        if (view != null && callback != null) {
            videoState.show(view, callback)
        }
    }

    override fun onHideCustomView() {
        videoState.hide()
    }
}
