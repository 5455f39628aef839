/*
 * Immutable holder of a document's id, base URL and HTML.
 */
package com.ft.ftchinese.audio

data class AudioDocument(
    val id: String,
    val baseUrl: String,
    val html: String,
)
