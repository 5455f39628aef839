/*
 * Media3 listener that turns an unexpected controller disconnect into Compose state. It clears the
 * connected flag and raises the connection error flag.
 */
package com.ft.ftchinese.ui.article.audio

import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController
import kotlin.jvm.internal.Ref

internal class MediaControllerListener(
    private val disposed: Ref.BooleanRef,
    private val connected: MutableState<Boolean>,
    private val connectionError: MutableState<Boolean>,
) : MediaController.Listener {
    override fun onDisconnected(controller: MediaController) {
        // After disposal a disconnect is expected, so neither flag changes.
        if (!disposed.element) {
            connected.value = false
            connectionError.value = true
        }
    }
}
