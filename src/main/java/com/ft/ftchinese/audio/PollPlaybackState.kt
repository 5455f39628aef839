/*
 * Loops every 500 ms until the scope is cancelled, publishing position and revoking access
 * whenever a session exists but its owner is no longer allowed.
 */
package com.ft.ftchinese.audio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.pollPlaybackState() {
    while (isActive) {
        ArticleAudioPlayback.publishPosition()
        if (ArticleAudioPlayback.state.value.sessionId.isNotBlank() &&
            !ArticleAudioPlayback.ownerStillAllowed()
        ) {
            ArticleAudioPlayback.invalidateAccess()
        }
        delay(500)
    }
}
