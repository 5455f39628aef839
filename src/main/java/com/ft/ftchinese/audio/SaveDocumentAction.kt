/*
 * Stores an item's HTML under its audio URL, returning any thrown error inside a Result instead of
 * propagating it.
 */
package com.ft.ftchinese.audio

internal class SaveDocumentAction(
    private val files: AudioLocalStore,
    private val item: ResolvedArticleAudio,
    private val html: String,
) {
    suspend operator fun invoke(): Result<Unit> =
        runCatching {
            files.saveDocument(item.url, html)
        }
}
