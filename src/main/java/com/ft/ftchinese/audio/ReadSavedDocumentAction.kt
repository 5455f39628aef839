/*
 * Returns the HTML saved under the item's audio URL, or null.
 */
package com.ft.ftchinese.audio

internal class ReadSavedDocumentAction(
    private val files: AudioLocalStore,
    private val item: ResolvedArticleAudio,
) {
    operator fun invoke(): String? = files.savedDocument(item.url)
}
