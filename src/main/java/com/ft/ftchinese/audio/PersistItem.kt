/*
 * Saves the resolved audio item to the store and lets failures propagate.
 */
package com.ft.ftchinese.audio

internal suspend fun persistItem(store: AudioLocalStore, audio: ResolvedArticleAudio) {
    store.saveItem(audio)
}
