/*
 * Compose effect cleanup for a media3 MediaController connection. It marks the effect as disposed
 * and clears the connected flag. Then it releases either the controller or its pending future.
 */
package com.ft.ftchinese.ui.article.audio

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController
import com.google.common.util.concurrent.ListenableFuture
import kotlin.jvm.internal.Ref

internal class MediaControllerDisposer(
    private val disposed: Ref.BooleanRef,
    private val controller: Ref.ObjectRef<MediaController?>,
    private val future: ListenableFuture<MediaController>,
    private val connected: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        // Set first so that MediaControllerListener does not report an error for any disconnect
        // that comes after disposal.
        disposed.element = true
        connected.value = false
        controller.element?.release()
        // When no controller was stored, the future is released instead.
        if (controller.element == null) {
            MediaController.releaseFuture(future)
        }
    }
}
