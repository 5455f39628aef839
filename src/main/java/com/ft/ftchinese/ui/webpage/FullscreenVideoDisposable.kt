/*
 * Calls release on the fullscreen video state when Compose disposes the effect that returned this
 * object.
 */
package com.ft.ftchinese.ui.webpage

import androidx.compose.runtime.DisposableEffectResult
import com.ft.ftchinese.ui.web.FullscreenVideoState

internal class FullscreenVideoDisposable(
    private val fullscreenState: FullscreenVideoState,
) : DisposableEffectResult {
    override fun dispose() {
        fullscreenState.release()
    }
}
