/*
 * Saves the resolved audio item to the store and discards any throwable it raises.
 */
package com.ft.ftchinese.audio

internal suspend fun persistItemQuietly(store: AudioLocalStore, audio: ResolvedArticleAudio) {
    try {
        store.saveItem(audio)
    } catch (_: Throwable) {
        // Failures are ignored.
    }
}
